/*
 * Decides whether a CMS article can be opened and launches the matching viewer screen. Paid
 * content first needs a signed-in account, then a purchase that has not expired; otherwise a
 * dialog asks the user to sign in or to spend integral points. On confirmation the pay API is
 * called, the Cms is marked paid, the local balance is lowered and the optional PayCallback fires.
 * The articleActivity flag, fixed in the constructor, stops a new viewer from being started when
 * the host activity is already one of the three viewers. openArticleById fetches the article only
 * to pick the viewer class.
 */
package com.ixdelin.mobile.module.cms.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.ArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.PicArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.VideoArticleViewActivity;
import com.ixdelin.mobile.module.cms.api.CmsApi;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.common.util.IntegralDialogs;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.ModuleLookup;
import com.ixdelin.mobile.module.common.models.CmsModule;

import okhttp3.ResponseBody;

public class ArticlePayController {

    private Activity activity;
    private PayCallback callback;
    /**
     * True when the host is ArticleViewActivity, PicArticleViewActivity or
     * VideoArticleViewActivity; in that case openArticle and a successful payment report the
     * result without starting another viewer.
     */
    private boolean articleActivity;

    public ArticlePayController(Activity activity) {
        this.activity = activity;
        if(activity instanceof ArticleViewActivity ||
                activity instanceof PicArticleViewActivity ||
                activity instanceof VideoArticleViewActivity)
            articleActivity = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Optional listener, fired only after a successful payArticle call; null means no
     * notification.
     */
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true when the article may be shown and false when a dialog was shown instead. The
     * login check runs before any payment check, so a signed-out user is never asked to pay. Free
     * articles (getIsPay false) skip every check.
     */
    public boolean openArticle(final Cms cms) {
        if (cms.getIsPay()) {
            if(AccountManager.getInstance().isNotLoggedIn(activity)){
                showMessageDialog(R.string.cms_pay_need_sign_in);
                return false;
            }
            if (!cms.getPay()) {
                showPayDialog(cms);
                return false;
            } else {
                //判断购买内容是否已到有效期
                CmsModule module = ModuleLookup.findCmsModule(activity, cms.getModel());
                // With no matching CmsModule the purchase is treated as permanent, so the expiry
                // check is skipped.
                boolean forever = module != null ? module.isForever() : true;
                if (!forever) {
                    long serviceTime = cms.getServiceTime();
                    long expirationTime = cms.getExpirationTime();
                    // An expiration time of zero or less means no expiry is recorded. Otherwise,
                    // for example, serviceTime 1000 and expirationTime 900 counts as expired and
                    // reopens the pay dialog. Both values come from the Cms record, not from the
                    // device clock.
                    if (expirationTime > 0) {
                        if (serviceTime >= expirationTime) {
                            showPayDialog(cms);
                            return false;
                        }
                    }
                }
            }
        }
        // Inside a viewer the article is already on screen, so only the true result is returned.
        if(!articleActivity) {
            openArticleActivity(cms);
        }
        return true;
    }

    /**
     * Used only for the sign-in prompt: OK dismisses the dialog and routes to login, and Cancel
     * just closes it.
     */
    private void showMessageDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(messageId));
        builder.setPositiveButton(activity.getString(R.string.cms_pay_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginRouter.gotoLogin(activity);
            }
        }).setNegativeButton(activity.getString(R.string.cms_pay_cancel), null).create().show();
    }

    /**
     * The remaining balance is worked out once, when the dialog opens, and the stored integral
     * must parse as a long. For example, balance "120" and price 50 leaves 70 and shows the
     * confirm dialog, while a price of 150 leaves -30 and shows the low-balance dialog.
     */
    private void showPayDialog(final Cms cms) {
        final long integralLeft = Long.parseLong(AccountManager.getInstance().getIntegral(activity)) - cms.getXIntegral();
        if (integralLeft < 0) {
            showIntegralLowDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            boolean forever = true;
            String validity = "";
            CmsModule module = ModuleLookup.findCmsModule(activity, cms.getModel());
            if(module != null) {
                forever = module.isForever();
                validity = module.getValidity();
            }
            String message;
            // A permanent purchase uses the priced message, or the free message when the price is
            // zero or less; a time-limited purchase also shows the module's validity text.
            if(forever) {
                message = String.format(activity.getString(R.string.cms_pay_message), cms.getXIntegral());
                if (cms.getXIntegral() <= 0) {
                    message = String.format(activity.getString(R.string.cms_pay_message_free), cms.getXIntegral());
                }
            } else {
                message = String.format(activity.getString(R.string.cms_pay_message_day_range), cms.getXIntegral(), validity);
            }
            builder.setMessage(message);
            builder.setPositiveButton(R.string.cms_pay_ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    // The pay request is sent only on confirmation, and the dialog stays up until
                    // the request succeeds or fails.
                    CmsApi.getInstance().payArticle(cms.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // Marking the Cms paid lets a later openArticle pass the purchase
                            // check. The stored balance changes only for a positive price, and it
                            // uses the integralLeft captured when the dialog opened.
                            cms.setPay(true);
                            if (cms.getXIntegral() > 0) {
                                ToastUtils.showToast(activity, String.format(activity.getString(R.string.cms_pay_cost_integral), cms.getXIntegral()));
                                AccountManager.getInstance().setIntegral(activity, String.valueOf(integralLeft));
                            }
                            if (callback != null) {
                                callback.onPaid();
                            }
                            dialog.dismiss();
                            if (!articleActivity) {
                                openArticleActivity(cms);
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // On failure the Cms stays unpaid and the host is not closed.
                            dialog.dismiss();
                            ToastUtils.showToast(activity, R.string.cms_pay_fail);
                        }
                    });
                }
            });
            // Cancel closes the host when it is one of the viewers; from any other screen it only
            // dismisses the dialog.
            builder.setNegativeButton(R.string.cms_pay_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(activity instanceof ArticleViewActivity ||
                            activity instanceof VideoArticleViewActivity ||
                            activity instanceof PicArticleViewActivity)
                        activity.finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Confirming the low-balance dialog closes a host viewer in the same way as the pay dialog's
     * Cancel.
     */
    private void showIntegralLowDialog() {
        IntegralDialogs.showIntegralDialog(activity, R.string.cms_pay_integral_low, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(activity instanceof ArticleViewActivity ||
                        activity instanceof VideoArticleViewActivity ||
                        activity instanceof PicArticleViewActivity)
                    activity.finish();
            }
        });
    }

    /**
     * Type 3 opens the video viewer, type 2 the picture viewer, and any other value the plain
     * viewer. The title, description and image travel as extras along with the id.
     */
    private void openArticleActivity(Cms cms) {
        Intent intent = null;
        if (cms.getType() == 3) {
            intent = new Intent(activity, VideoArticleViewActivity.class);
        } else if(cms.getType() == 2) {
            intent = new Intent(activity, PicArticleViewActivity.class);
        } else {
            intent = new Intent(activity, ArticleViewActivity.class);
        }
        intent.putExtra("id", cms.getId());
        intent.putExtra("title", cms.getTitle());
        intent.putExtra("desc", cms.getDescribe());
        intent.putExtra("imageUrl", cms.getImg());
        activity.startActivity(intent);
    }

    /**
     * Runs none of the pay checks. The fetched Cms is used only to choose the viewer, and only the
     * id is passed on. If the fetch fails, the plain article viewer is opened with that id.
     */
    public void openArticleById(final String articleId) {
        ApiClient.getInstance().getCms(articleId, new ApiCallbacks.ApiCallback<com.ixdelin.mobile.module.common.models.Cms>() {
            @Override
            public void onSuccess(com.ixdelin.mobile.module.common.models.Cms cms) {
                Intent intent = null;
                if (cms.getType() == 3) {
                    intent = new Intent(activity, VideoArticleViewActivity.class);
                } else if(cms.getType() == 2) {
                    intent = new Intent(activity, PicArticleViewActivity.class);
                } else {
                    intent = new Intent(activity, ArticleViewActivity.class);
                }
                intent.putExtra("id", articleId);
                activity.startActivity(intent);
            }

            @Override
            public void onFail(Throwable e) {
                Intent intent = new Intent(activity, ArticleViewActivity.class);
                intent.putExtra("id", articleId);
                activity.startActivity(intent);
            }
        });
    }

    public interface PayCallback {
        void onPaid();
    }
}
