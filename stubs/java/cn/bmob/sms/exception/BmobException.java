/* Stand-in for the Bmob SMS service's error (see cn.bmob.sms.BmobSMS). */
package cn.bmob.sms.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
