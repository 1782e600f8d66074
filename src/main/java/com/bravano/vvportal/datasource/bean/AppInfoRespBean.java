package com.bravano.vvportal.datasource.bean;

/**
 * The server's app info: a button of the personal centre is one item, by its type.
 */
public class AppInfoRespBean {

    public static class AppInfoItem {
        public int type;
        public String name;
    }
}
