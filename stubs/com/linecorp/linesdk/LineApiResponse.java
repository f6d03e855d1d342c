// Stand-in for the LINE SDK (com.linecorp.linesdk): the result of an API call.
package com.linecorp.linesdk;

/**
 * Has no members here, while the SDK's response offers its response code, response data, error
 * data and isSuccess.
 */
public class LineApiResponse<R> {
}
