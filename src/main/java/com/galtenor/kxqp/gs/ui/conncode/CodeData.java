package com.galtenor.kxqp.gs.ui.conncode;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeData {
    private List<CodeAccount> accounts;
    private String qqGroup;

    public List<CodeAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<CodeAccount> accounts) {
        this.accounts = accounts;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    /**
     * Never returns null. When "data" is missing, parsing stops before setAccounts and leaves
     * accounts null, which CCVerifyCodeService treats as an empty pool.
     */
    public static ResponseData<CodeData> parse(String data) {
        ResponseData<CodeData> res = new ResponseData<>();
        CodeData cnCode = new CodeData();
        res.data = cnCode;
        try {
            JSONObject obj = new JSONObject(data);
            res.code = obj.optInt("code");
            res.msg = obj.optString("msg");
            JSONObject objData = obj.optJSONObject("data");

            String qqGroup = objData.optString("qq_group");
            cnCode.setQqGroup(qqGroup);

            JSONArray accountsArray=objData.optJSONArray("accounts");
            // Valid accounts come first and failed purchases follow, all in one list.
            List<CodeAccount> accounts=new ArrayList<>();
            if (accountsArray!=null&&accountsArray.length()>0){
                for (int i = 0; i < accountsArray.length(); i++) {
                    // An element that is not an object throws and abandons the whole list, so
                    // accounts stays null even if earlier entries were read.
                    JSONObject jsonObject=accountsArray.getJSONObject(i);

                    CodeAccount account=new CodeAccount();
                    account.account=jsonObject.optString("account");
                    account.createAt=jsonObject.optLong("create_at");
                    account.token=jsonObject.optString("token");
                    account.valid=true;
                    account.setDueTime(jsonObject.optLong("due_time"));
                    accounts.add(account);
                }
            }
            JSONArray failsArray=objData.optJSONArray("fail");
            if (failsArray!=null&&failsArray.length()>0){
                for (int i = 0; i < failsArray.length(); i++) {
                    JSONObject jsonObject=failsArray.getJSONObject(i);
                    CodeAccount account=new CodeAccount();
                    // Failed entries carry a fixed display text instead of a number, with valid
                    // false, so a lookup by phone number does not match them.
                    account.account="购买失败，请联系客服~";
                    account.createAt=jsonObject.optLong("create_at");
                    account.token=jsonObject.optString("token");
                    account.dueTime=jsonObject.optLong("due_time");
                    account.valid=false;
                    accounts.add(account);
                }
            }
            cnCode.setAccounts(accounts);
        } catch (Exception e) {
            LogUtil2.debug("CodeData", "ex:"+e.getMessage());
            e.printStackTrace();
        }
        return res;
    }

    public static class CodeAccount{
        private String account;
        private long createAt;
        private String token;
        private boolean valid;
        private long dueTime;

        public String getToken() {
            return token;
        }

        public String getAccount() {
            return account;
        }

        public void setDueTime(long dueTime) {
            this.dueTime = dueTime;
        }

        public long getDueTime() {
            return dueTime;
        }

        public long getCreateAt() {
            return createAt;
        }

        public boolean isValid() {
            return valid;
        }

        /** Each entry is one purchase: a valid number holds one code service, a failed purchase none. */
        public int getServiceCount() {
            return valid ? 1 : 0;
        }
    }
}
