/*
 * Turns the map returned by an Alipay authorisation into fields. A null map leaves every field
 * null, and a missing "result" leaves only resultStatus and memo set.
 */
package com.syderen.drugshop.alipay;

import java.util.Map;

/**
 * The answer of an Alipay authorisation: resultStatus and memo, and from result, a list of
 * key=value pairs joined by "&", the result_code, auth_code and alipay_open_id. With
 * removeBrackets the values lose the quotes that wrap them.
 */
public class AuthResult {
    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // For example, result_code="200"&auth_code="abc" splits into two pairs, giving resultCode
        // 200 and authCode abc when removeBrackets is set.
        for (String pair : result.split("&")) {
            // The first '=' splits key from value, so a value that contains '=' keeps it; a piece
            // without '=' is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // Requiring length 2 or more stops a lone quote character from being treated as both
            // the opening and the closing quote.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys are ignored; if a key appears twice, the last value wins.
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            } else if (key.equals("alipay_open_id")) {
                alipayOpenId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};resultCode={" + resultCode
                + "};authCode={" + authCode + "};alipayOpenId={" + alipayOpenId + "}";
    }
}
