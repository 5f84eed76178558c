/*
 * Exposes the parameters a POST request carries: named files, named string values and a JSON body
 * string.
 */
package com.sydebex.model;

import java.io.File;
import java.util.Map;

public interface RequestParams {
    /**
     * 获取需要Post的文件参数
     * @return
     */
    Map<String, File> getFileParams();

    /**
     * 获取需要Post的String参数
     * @return
     */
    Map<String, String> getStringParams();

    String getJsonParams();
}
