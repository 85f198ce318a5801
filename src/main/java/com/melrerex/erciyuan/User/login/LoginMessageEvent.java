/*
 * Defines the event objects that carry the outcome of login-related requests. Each one pairs
 * either a result or an ErrorData with the pageId of the requesting call. LoginNetLoadData builds
 * them inside its callbacks and posts them on the default EventBus. The error constructors leave
 * the result field at its default (null or false), so a receiver should check the error field
 * first. RegistrationEvent is the exception, taking the error and the user together in one
 * constructor.
 */
package com.melrerex.erciyuan.User.login;

import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;

public class LoginMessageEvent {

    /**
     * Answer to a phone-existence check. On success result holds the raw reply string; on failure
     * isExistErrorData holds the cause. Whichever constructor is not used leaves its field null.
     */
    public static class IsExistEvent {
        private String result;
        private ErrorData isExistErrorData;
        /**
         * Copied unchanged from the request's caller, letting a subscriber match this event to the
         * request that produced it.
         */
        private int pageId;

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public IsExistEvent(String result, int pageId) {
            this.pageId = pageId;
            this.result = result;
        }

        public IsExistEvent(ErrorData isExistErrorData, int pageId) {
            this.pageId = pageId;
            this.isExistErrorData = isExistErrorData;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public ErrorData getIsExistErrorData() {
            return isExistErrorData;
        }

        public void setIsExistErrorData(ErrorData isExistErrorData) {
            this.isExistErrorData = isExistErrorData;
        }
    }

    /**
     * Outcome of the password, profile, reset and phone-binding calls. When built with the
     * ErrorData constructor, result stays false, so a false result alone does not tell a refused
     * request from a failed one.
     */
    public static class BindingEvent {
        private boolean result;
        private ErrorData bindingErrorData;
        private int pageId;

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public BindingEvent(boolean result, int pageId) {
            this.result = result;
            this.pageId = pageId;
        }

        public BindingEvent(ErrorData bindingErrorData, int pageId) {
            this.bindingErrorData = bindingErrorData;
            this.pageId = pageId;
        }

        public boolean getResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public ErrorData getBindingErrorData() {
            return bindingErrorData;
        }

        /**
         * This writes bindingErrorData, the same field that getBindingErrorData returns.
         */
        public void setIsExistErrorData(ErrorData bindingErrorData) {
            this.bindingErrorData = bindingErrorData;
        }
    }

    /**
     * Reply to an SMS-code request. isSuccess is false both when the request was refused and when
     * the event is built from ErrorData, where entryErrorData carries the cause.
     */
    public static class SendCodeEvent {
        private boolean isSuccess;
        private ErrorData entryErrorData;
        private int pageId;

        public SendCodeEvent(boolean isSuccess, int pageId) {
            this.isSuccess = isSuccess;
            this.pageId = pageId;
        }

        public SendCodeEvent(ErrorData entryErrorData, int pageId) {
            this.entryErrorData = entryErrorData;
            this.pageId = pageId;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public ErrorData getEntryErrorData() {
            return entryErrorData;
        }

        public void setEntryErrorData(ErrorData entryErrorData) {
            this.entryErrorData = entryErrorData;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }
    }

    /**
     * Carries a sign-in or sign-up reply exactly as the SigninCallback delivered it. Nothing here
     * enforces that exactly one of errorData and lzLoginUser is non-null.
     */
    public static class RegistrationEvent {
        private ErrorData errorData;
        private LZLoginUser lzLoginUser;
        private int pageId;

        public RegistrationEvent(ErrorData errorData, LZLoginUser lzLoginUser, int pageId) {
            this.errorData = errorData;
            this.lzLoginUser = lzLoginUser;
            this.pageId = pageId;
        }

        public LZLoginUser getLzLoginUser() {
            return lzLoginUser;
        }

        public void setLzLoginUser(LZLoginUser lzLoginUser) {
            this.lzLoginUser = lzLoginUser;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public ErrorData getErrorData() {
            return errorData;
        }

        public void setErrorData(ErrorData errorData) {
            this.errorData = errorData;
        }
    }
}
