package com.calneno.common.tool.permission.ui;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 权限设置页面的数据
 */
public class PermissionSettingsInfo implements Serializable {
    /** 页面标题 */
    public String title;
    /** 页面顶部提示 */
    public String tips;
    /** 隐私政策链接 */
    public String privacyUrl;
    /** 权限条目 */
    public ArrayList<PermissionItem> permissionItems;

    /**
     * 权限条目
     */
    public static class PermissionItem implements Serializable {
        /** 名称 */
        public String name;
        /** 权限常量 */
        public String permission;
        /** 说明链接 */
        public String url;
        /** 链接文字 */
        public String urlText;
        /** 描述 */
        public String desc;
        /** 类型：0 普通权限，1 剪贴板开关 */
        public int type;
        /** 剪贴板开关：0 开，1 关 */
        public int isOpen;
    }
}
