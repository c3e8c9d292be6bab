/*
 * Handles the screenshot preview in VisualizationMainFragment, acting on the latest screenshot
 * from the interface store's screenshot state. Index 0 discards it: the file is deleted and its
 * MediaStore row removed, then the fragment runs its animation with ResetFlagAction and
 * AnimateOnceAction. Index 1 tracks SHARE_SCREENSHOT and shares the file through an ACTION_SEND
 * chooser with its content URI and optional default e-mail address and subject. With no
 * screenshot, index 1 calls the gate's consume instead. Any other index throws
 * NullPointerException.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.internal.measurement.zzds;
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.quadenix.android.optimumvariance.R;
import com.talrerel.quadenix.android.util.TalrerelFileProvider;

import app.analytics2.Analytics;
import app.analytics2.AppController;
import app.analytics2.AnalyticsSink.AppEvent;
import app.visualization.ar.AnimateOnceAction;
import app.visualization.ar.ResetFlagAction;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScreenshotClickListener implements View.OnClickListener {
    public final Object owner;
    public final int caseIndex;

    public ScreenshotClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0: {
                VisualizationMainFragment.ViewGate owner = (VisualizationMainFragment.ViewGate) this.owner;
                File screenshotFile = AppController.getInterfaceStore().getScreenshotState().latestScreenshot();
                if (screenshotFile != null) {
                    // The boolean result of delete() is not checked, so the MediaStore row is
                    // removed whether or not the file delete succeeded.
                    screenshotFile.delete();
                    Context context = owner.getOuter().getContext();
                    // A fragment with no Context throws here, before the media row is removed.
                    if (context == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    ContentResolver resolver = context.getContentResolver();
                    Uri insertImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Matches rows whose _data column equals the file path, so only the entry for
                    // this exact path is removed.
                    String selection = "_data=?";
                    resolver.delete(insertImageUri, selection, new String[]{screenshotFile.getPath()});
                }

                // Runs whether or not a screenshot existed, so the view resets even with nothing
                // to delete.
                VisualizationMainFragment.runWithAnimation(owner.getOuter(), new ResetFlagAction(owner), new AnimateOnceAction(owner));

                break;
            }
            case 1: {
                VisualizationMainFragment.ViewGate owner1 = (VisualizationMainFragment.ViewGate) this.owner;
                File screenshotFile1 = AppController.getInterfaceStore().getScreenshotState().latestScreenshot();

                if (screenshotFile1 != null) {
                    // The share event is tracked as soon as a screenshot exists, before the
                    // activity check, so it is logged even if the activity lookup throws.
                    Analytics.INSTANCE.trackAppEvent(AppEvent.SHARE_SCREENSHOT, null);
                    Intent share = new Intent();
                    share.setAction("android.intent.action.SEND");
                    share.setFlags(1);
                    FragmentActivity activity = owner1.getOuter().getActivity();

                    if (activity != null) {
                        Uri screenshotUri = TalrerelFileProvider.getUri(activity, screenshotFile1);
                        share.putExtra("android.intent.extra.STREAM", screenshotUri);
                        String mailString = zzds.b0(owner1.getOuter(), R.string.screenshot_default_email);
                        // A blank or whitespace-only resource text leaves the extra unset, so a
                        // blank address adds no recipient.
                        if (!StringsKt.isBlank(mailString)) {
                            share.putExtra("android.intent.extra.EMAIL", new String[]{mailString});
                        }

                        String mailSubject = zzds.b0(owner1.getOuter(), R.string.screenshot_mail_subject);
                        if (!StringsKt.isBlank(mailSubject)) {
                            share.putExtra("android.intent.extra.SUBJECT", mailSubject);
                        }

                        share.setType("image/*");
                        Fragment fragment = owner1.getOuter();
                        // The chooser title comes from the share string resource, and the chooser
                        // lets the user pick the receiving app.
                        fragment.startActivity(Intent.createChooser(share, zzds.b0(fragment, R.string.share)));
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    // Without a screenshot nothing is shared, and the gate's consume is called
                    // instead.
                    owner1.consume();
                }
                break;
            }
            default:
                throw null;
        }
    }
}
