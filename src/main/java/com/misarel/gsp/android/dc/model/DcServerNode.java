package com.misarel.gsp.android.dc.model;

/**
 * Fixed set of log collection endpoints, each holding one restapi.php URL returned by getDcUrl;
 * five use hostnames and one uses a bare IP address.
 */
public enum DcServerNode {

    US("http://us-log.example/restapi.php"),
    QQ("http://qq-log.example/restapi.php"),
    CN("http://cn-log.example/restapi.php"),
    TW("http://tw-log.example/restapi.php"),
    QA1("http://qa-log.example/restapi.php"),
    QA2("http://203.0.113.73/restapi.php");


    private String dcUrl;


    private DcServerNode(String url) {
        dcUrl = url;
    }

    public String getDcUrl() {
        return dcUrl;
    }


}
