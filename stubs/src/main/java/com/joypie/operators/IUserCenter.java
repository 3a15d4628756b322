// Stand-in for the operator SDK's user centre interface; an operator SDK registers one through
// MainActivity's SDKMSG_REG_USERCENTER.
package com.joypie.operators;

import android.app.Activity;

public interface IUserCenter {
    void create(Activity activity);
    void show();
    void hide();
    void destroy();
    void showPausePage(Activity activity);
    boolean showExitPage(Activity activity);
    void pushGameRoleInfo(GameRole role);
}
