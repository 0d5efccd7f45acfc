package com.torbedor.iReader.user.model;

/**
 * The new user's welfare (reward) task as the server describes it; its default reward shows where no amount is
 * known.
 */
public class WelfareTaskInfoBean {
    public WelfareDef def;

    public WelfareDef welfareDef() {
        return def != null ? def : new WelfareDef();
    }

    /** The default reward: the amount shown (empty when unknown). */
    public static class WelfareDef {
        public String showAmount = "";
    }
}
