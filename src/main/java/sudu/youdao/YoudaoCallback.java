/*
 * Receives the outcome of a note request: an auth result or a success Bundle.
 */
package sudu.youdao;

import android.os.Bundle;

public interface YoudaoCallback {

    public void onAuthResult(boolean needReauth);

    public void onSuccess(Bundle bundle);
}
