/*
 * Shows a paged list of apps fetched through CmSApi and offers to download one when its row is
 * tapped. initView binds an empty list to the adapter and calls onLoadMore for the first page.
 * Each later load-more from the end of the list requests currentPage. appListener appends the
 * results, advances the page and tells the list whether more exist. The api is stopped when the
 * activity is destroyed.
 */
package com.ixvozo.lock.ui.more.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.api.CmSApi;
import com.ixvozo.lock.ui.more.adapter.AppCommentAdapter;
import com.ixvozo.lock.ui.more.module.AppComment;
import com.ixvozo.lock.ui.more.module.AppCommentMain;
import com.ixvozo.lock.ui.widget.PullToRefreshListView;
import com.ixvozo.lock.util.ActivityUtility;
import com.ixvozo.lock.util.DialogUtil;
import com.ixvozo.lock.util.JSONHelper;
import com.ixvozo.lock.util.JsonUtil;
import com.ixvozo.lock.util.PhoneUtility;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class AppCommentActivity extends BaseActivity implements
        PullToRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private AppCommentAdapter appCommentAdapter;
    private List<AppComment> appComments;
    /**
     * Next page to request, starting at 1. It advances only after a successful page is appended,
     * so a failed load requests the same page again.
     */
    private int currentPage = 1;
    private CmSApi api;

    @Override
    protected int getLayout() {
        return R.layout.activity_appcomment;
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setMode(PullToRefreshListView.Mode.PULL_FROM_END);
        appCommentAdapter = new AppCommentAdapter(this);
        appComments = new ArrayList<AppComment>();
        appCommentAdapter.setAppComments(appComments);
        listView.setAdapter(appCommentAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(this);
        getMidText().setText(
                getResources().getString(R.string.app));
        api = new CmSApi(this);
        onLoadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.stop();
    }

    @Override
    public void onLoadMore() {
        api.getAppList(currentPage, new appListener());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // List positions are one ahead of appComments indexes, hence the minus one when looking up
        // the tapped entry.
        if (appComments != null && appComments.get(position - 1) != null) {
            showDownLoadDialog(appComments.get(position - 1));
        }

    }

    private void showDownLoadDialog(final AppComment appComment) {
        DialogUtil.create(this, "下载", "是否下载" + appComment.getApp_name(),
                "暂不", "下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A which value of 0 only closes the dialog. A value of 1 shows a toast
                        // and starts a download of dlink, saved as the app name plus .apk.
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                                ActivityUtility.toastLong(AppCommentActivity.this, "开始下载"
                                        + appComment.getApp_name());
                                PhoneUtility.download(AppCommentActivity.this,
                                        appComment.getDlink(),
                                        appComment.getApp_name() + ".apk",
                                        appComment.getApp_name());
                                break;
                        }
                    }
                });
    }

    /******************************
     * *************listener*********************
     ********************************/
    class appListener extends AjaxCallBack<Object> {

        @Override
        public void onStart() {
            // The progress dialog is shown only for the first page; later pages load without it.
            if (currentPage == 1) {
                showDialog("");
            }
            super.onStart();
        }

        @Override
        public void onSuccess(Object t) {
            dismissDialog();
            // Load-more is completed before any parsing, so it ends whatever the response holds.
            listView.onLoadMoreComplete();
            if (t != null) {
                if (JSONHelper.getStatus(t.toString()) == 1) {
                    if (JSONHelper.hasData(t.toString())
                            && JSONHelper.haslist(t.toString())) {
                        AppCommentMain appCommentMainBean = JsonUtil
                                .getMode(t.toString(), AppCommentMain.class);
                        // A short page ends paging. For example, 7 items are still appended and
                        // currentPage moves from 1 to 2, but the list is told there are no more
                        // apps.
                        if (appCommentMainBean.getData().getList().size() < 10) {
                            listView.setHasMore(false, "没有更多应用了");
                        }
                        appComments.addAll(appCommentMainBean.getData().getList());

                        appCommentAdapter.notifyDataSetChanged();
                        currentPage++;
                    } else {
                        // Status 1 without data or a list also ends paging, without the message. A
                        // status other than 1 changes nothing.
                        listView.setHasMore(false);
                    }
                }
            }

            super.onSuccess(t);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // Failure only dismisses the dialog and ends the load-more state; currentPage is left
            // as it was.
            dismissDialog();
            listView.onLoadMoreComplete();
            super.onFailure(t, errorNo, strMsg);
        }

    }
}
