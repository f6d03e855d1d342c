package com.draravan.m.common;

import java.io.Serializable;

/**
 * @Description 序列化类
 */
public class AppSerializable implements Serializable {
}
