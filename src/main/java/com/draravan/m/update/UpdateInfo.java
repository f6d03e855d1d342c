/*
 * Holds one update-check response; the string flags count as yes only when exactly "1", so null or
 * any other value means no.
 */
package com.draravan.m.update;

import java.io.Serializable;
import java.util.List;

public class UpdateInfo implements Serializable {
    public String version;// 版本号
    public String release_note;// 更新说明
    public String show_dialog;// 1显示更新弹窗
    public String force_update;// 1强制更新
    public List<String> upgrade_channel_list;
    public String download_app_url;// 新包下载地址
    public String rule_id;

    public boolean isForceUpdate() {
        return "1".equals(force_update);
    }

    public boolean isShowDialog() {
        return "1".equals(show_dialog);
    }
}
