/*
 * JSON reply bean for login holding a result code, an error text and a LoginData object with the
 * user's token, profile fields and integer flags. All fields are private with getters only, so
 * they are filled by name from the reply keys.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"error":"...","data":{"id":..,"token":..,"sex":..,...}}
 */
public class Login {
    private int code;
    private String error;
    private LoginData data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public LoginData getData() {
        return data;
    }

    public static class LoginData {
        /**
         * id, transDate and changetime are long, so values beyond the int range still fit.
         */
        private long id;
        private String token;
        private int sex;
        private String city;
        private String address;
        private String name;
        private long transDate;
        private long changetime;
        private String phone;
        private int type;
        /**
         * download_permit and firstloginAndRegister keep the reply's key spelling because fields
         * are matched by name; a missing key leaves 0.
         */
        private int download_permit;
        private int firstloginAndRegister;

        public long getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public int getSex() {
            return sex;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public long getTransDate() {
            return transDate;
        }

        public long getChangetime() {
            return changetime;
        }

        public String getPhone() {
            return phone;
        }

        public int getType() {
            return type;
        }

        public int getDownload_permit() {
            return download_permit;
        }

        public int getFirstloginAndRegister() {
            return firstloginAndRegister;
        }
    }
}
