/* Stand-in for the Bmob SMS service's listener (see cn.bmob.sms.BmobSMS). */
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public interface VerifySMSCodeListener {
    void done(BmobException ex);
}
