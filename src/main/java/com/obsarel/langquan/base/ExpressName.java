package com.obsarel.langquan.base;

/**
 * Maps an express company name as shown on an order (e.g. "顺丰速运") to the company code the
 * express-tracking service expects in its "com" field (e.g. "sf").
 */
public class ExpressName {

    /** Name keyword and code pairs. More specific keywords come before the general ones. */
    private static final String[][] NAMES = {
            {"顺丰", "sf"},
            {"申通", "sto"},
            {"圆通", "yt"},
            {"韵达", "yd"},
            {"天天", "tt"},
            {"EMS国际", "emsg"},
            {"EMS", "ems"},
            {"ems", "ems"},
            {"中通", "zto"},
            {"百世", "ht"},
            {"汇通", "ht"},
            {"全峰", "qf"},
            {"德邦", "db"},
            {"国通", "gt"},
            {"如风达", "rfd"},
            {"京东", "jd"},
            {"宅急送", "zjs"},
            {"中邮", "zhongyou"},
            {"邮政", "yzgn"},
            {"优速", "yousu"},
            {"中铁", "ztky"},
            {"佳吉", "jiaji"},
            {"速尔", "suer"},
            {"天地华宇", "tdhy"},
            {"快捷", "kuaijie"},
            {"FedEx", "fedex"},
            {"UPS", "ups"},
            {"DHL", "dhl"},
    };

    /**
     * Returns the code for a company name. An empty name gives "", and a name that matches no known
     * company is returned trimmed (lower-cased if it is already a plain code such as "SF").
     */
    public static String getCodeName(String name) {
        if (name == null) {
            return "";
        }
        // Surrounding spaces are ignored for matching and kept out of the result.
        String n = name.trim();
        if (n.isEmpty()) {
            return "";
        }
        for (String[] pair : NAMES) {
            // The first hit in table order wins. "EMS国际快递" reaches "emsg" only because that row
            // precedes "EMS". A bare code also matches, so "SF" gives "sf".
            if (n.contains(pair[0]) || n.equalsIgnoreCase(pair[1])) {
                return pair[1];
            }
        }
        // An all-letter unknown name is taken as a code, so "ABC" gives "abc". Anything else comes
        // back only trimmed.
        if (n.matches("[A-Za-z]+")) {
            return n.toLowerCase();
        }
        return n;
    }
}
