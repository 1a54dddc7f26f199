/*
 * Holds a list of key/value template entries plus the path where its exported photo was written.
 */
package com.renbenix.camera360.shop.model.entity;

import java.util.List;

public class Passport {
    public List<TemplateData> templateData;
    public String savePath;

    public static class TemplateData {
        public String key;
        public String value;
    }
}
