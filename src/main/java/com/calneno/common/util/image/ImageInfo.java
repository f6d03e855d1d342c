/*
 * Mutable holder for one image request. srcPath and needBase64 come in; base64 and size are filled
 * in after processing. base64, width and height have setters only, so nothing reads them except
 * field-level serialization.
 */
package com.calneno.common.util.image;

/**
 * 待处理的图片：srcPath 为 Uri 字符串或文件路径；needBase64 时处理后 base64 为 data URL。
 * 以 Gson 转成 JSON 交给网页
 */
public class ImageInfo {
    private String srcPath;
    private boolean needBase64;
    private String base64;
    private int width;
    private int height;

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public boolean isNeedBase64() {
        return needBase64;
    }

    public void setNeedBase64(boolean needBase64) {
        this.needBase64 = needBase64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
