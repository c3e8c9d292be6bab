/*
 * Launches a parcelled Request from a retained, headless fragment and hands the outcome to the
 * callbacks held by a ResultDispatcher. newInstance puts the request in the arguments, onCreate
 * reads it back, and onResume executes it with request code 24. onActivityResult then builds a
 * RequestResult and calls the success or failure lists. A start failure in onResume reaches the
 * same failure lists. The result, start-failure and no-request paths all end by removing the
 * fragment. The caller must set callback to a ResultDispatcher.FragmentCallback, since both
 * notifying paths cast it.
 */
package app.activityresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.florent37.inlineactivityresult.request.Request;

import app.activityresult.callbacks.FailureCallback;
import app.activityresult.callbacks.ResultCallbacks;
import app.activityresult.callbacks.SuccessCallback;

public class RequestFragment extends Fragment {

    /**
     * Has no methods; the code only uses it by casting to ResultDispatcher.FragmentCallback to
     * reach its dispatcher.
     */
    public interface ResultCallback {
    }

    @Nullable
    public Request request;
    @Nullable
    public ResultCallback callback;

    public RequestFragment(){
        // Retaining the instance keeps request and callback in their fields when the host activity
        // is recreated, so a result arriving after rotation still finds its dispatcher.
        setRetainInstance(true);
    }

    public static RequestFragment newInstance(@NonNull Request request){
        Bundle args = new Bundle();
        // Same key that onCreate reads back; if the two sides differ, request stays null and the
        // fragment removes itself at once.
        args.putParcelable("INTENT_TO_START",request);

        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void removeFromManager() {
        if (this.getFragmentManager() != null) {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, as can happen around onActivityResult; with no manager there is nothing
            // to remove.
            this.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 24 is the code passed to execute in onResume; results for other codes are ignored and
        // leave the fragment in place.
        if(requestCode == 24){
            if(callback != null){
                ResultDispatcher dispatcher = ((ResultDispatcher.FragmentCallback) callback).dispatcher;
                // Built before the result code is checked; codes other than -1 and 0, such as 1,
                // notify no one, yet the fragment is still removed below.
                RequestResult result = new RequestResult(dispatcher, requestCode, resultCode, data);
                // -1 is RESULT_OK, 0 is RESULT_CANCELED
                if (resultCode == -1) {
                    // Typed success callbacks run before the combined ones; the failure paths keep
                    // the same order.
                    for (SuccessCallback success : dispatcher.successCallbacks) {
                        success.onSuccess(result);
                    }
                    for (ResultCallbacks callbacks : dispatcher.callbacks) {
                        callbacks.onSuccess(result);
                    }
                } else if (resultCode == 0) {
                    for (FailureCallback failure : dispatcher.failureCallbacks) {
                        failure.onFailure(result);
                    }
                    for (ResultCallbacks callbacks : dispatcher.callbacks) {
                        callbacks.onFailure(result);
                    }
                }
            }
            removeFromManager();
        }
    }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final Bundle args = getArguments();
            if(args!=null){
                // Without arguments request stays null and onResume removes the fragment.
                request = args.getParcelable("INTENT_TO_START");
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            if(request!=null){
                try {
                    // Must stay equal to the code checked in onActivityResult.
                    request.execute(this,24);
                }catch (Exception e){
                    e.printStackTrace();
                    // A start failure goes to the failure callbacks with the exception; the
                    // fragment is then removed.
                    if(callback!=null){
                        ResultDispatcher dispatcher = ((ResultDispatcher.FragmentCallback) callback).dispatcher;
                        RequestResult result = new RequestResult(dispatcher, e);
                        for (FailureCallback failure : dispatcher.failureCallbacks) {
                            failure.onFailure(result);
                        }
                        for (ResultCallbacks callbacks : dispatcher.callbacks) {
                            callbacks.onFailure(result);
                        }
                    }
                    removeFromManager();
                }
            }else{
                // Nothing to launch, so the fragment only removes itself.
                removeFromManager();
            }
        }

}
