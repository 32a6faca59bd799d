package com.tencent.midas.oversea.comm;

// Stand-in for Midas's data report: no report server here, so each record is logged.

public class APDataReportManager {
    private static final APDataReportManager INSTANCE = new APDataReportManager();

    public static APDataReportManager getInstance() {
        return INSTANCE;
    }

    public void insertData(String name, int buyType, String param1, String param2, String result) {
        APLog.i("APDataReportManager", name + " " + buyType + " " + param1 + " " + param2 + " " + result);
    }
}
