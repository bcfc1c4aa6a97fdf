/* Stand-in for the Bmob SMS service's listener (see cn.bmob.sms.BmobSMS). */
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public interface RequestSMSCodeListener {
    void done(Integer smsId, BmobException ex);
}
