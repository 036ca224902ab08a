/*
 * Runs the in-app upgrade flow. onCreate shows an upgrade prompt built from AppUpgradeManager's
 * model, and accepting it downloads the APK on a worker thread into the app's files directory
 * while a progress dialog counts kilobytes. Completion or failure is handed back to the UI thread.
 * On success the package installer is opened and installStarted is set, so onRestart either kills
 * the process for a forced upgrade or closes this screen. Whether the upgrade is forced is re-read
 * from AppUpgradeManager at every decision, and it also governs the back key in both dialogs.
 */
package com.prilavia.littlebee.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.AppUpgradeManager;
import com.prilavia.littlebee.view.UpgradeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import weex.bridge.ActivityRegistry;

/**
 * 处理app升级
 */
public class AppUpgradeActivity extends BaseActivity {
    private UpgradeDialog upgradeDialog; //升级提示对话框
    private ProgressDialog progressDialog; //下载进度对话框
    /**
     * Written only by installApk and read only by onRestart; a restart before the installer was
     * launched leaves the activity open.
     */
    private boolean installStarted = false; //若开始去更新升级apk，安装器启动后，点击返回，应该执行别的逻辑


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //采用普通dialog显示升级提示框
        showUpgradeDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_upgrade;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * onRestart runs when this activity comes back to the foreground after being stopped, as
     * happens when the user leaves the installer; a forced upgrade then kills the process so the
     * old version cannot keep running, while an optional one just closes this screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        //从安装跳转回来时，若是强制升级，则杀进程
        if (installStarted){
            if (AppUpgradeManager.getUpgradeModel() != null && AppUpgradeManager.getUpgradeModel().isForceUpgrade()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                finish();
            }
        }
    }

    //对新升级文件弹出对话框提示
    private void showUpgradeDialog() {
        // The dialog object is kept in the field because onDownloadFailed shows this same instance
        // again rather than rebuilding it.
        upgradeDialog = new UpgradeDialog(this);
        if (AppUpgradeManager.getUpgradeModel() != null && !TextUtils.isEmpty(AppUpgradeManager.getUpgradeModel().updateDesc)) {
            upgradeDialog.setDes(AppUpgradeManager.getUpgradeModel().updateDesc);
        }

        //强制升级时，不能叉掉取消
        if (AppUpgradeManager.getUpgradeModel() != null && AppUpgradeManager.getUpgradeModel().isForceUpgrade()) {
            upgradeDialog.setCancelHidden(true);
        }

        // Cancel closes the prompt and this activity; upgrade closes the prompt and, only when a
        // model is present, starts the download from its updateLink.
        upgradeDialog.setListener(new UpgradeDialog.OnUpgradeListener() {
            @Override
            public void onCancel() {
                upgradeDialog.dismiss();
                finish();
            }

            @Override
            public void onUpgrade() {
                upgradeDialog.dismiss();
                if (AppUpgradeManager.getUpgradeModel() != null){
                    downloadApk(AppUpgradeManager.getUpgradeModel().updateLink);
                }
            }
        });

        //后退按钮
        upgradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the back key is consumed; returning false for other keys lets the dialog
                // handle them normally.
                if (keyCode == KeyEvent.KEYCODE_BACK){

                    //强制升级时，需要结束所有Activity，并杀进程
                    if (AppUpgradeManager.getUpgradeModel() != null && AppUpgradeManager.getUpgradeModel().isForceUpgrade()){
                        // For a forced upgrade, back does not return to the app: every activity
                        // tracked by ActivityStack is finished, the Weex ActivityRegistry is
                        // cleared, then the process is killed.
                        ActivityStack.finishAll();
                        ActivityRegistry.getInstance().clear();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                        upgradeDialog.dismiss();
                        finish();
                    } else {
                        upgradeDialog.dismiss();
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
        upgradeDialog.show();
        // The handled flag makes the VdsAgent branches exclusive: they are checked in the order
        // Dialog, Toast, TimePickerDialog, PopupMenu, and only the first match reports the show
        // call.
        boolean handled = false;
        if (VdsAgent.isRightClass("com/prilavia/littlebee/view/UpgradeDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(upgradeDialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/prilavia/littlebee/view/UpgradeDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) upgradeDialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/prilavia/littlebee/view/UpgradeDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) upgradeDialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/prilavia/littlebee/view/UpgradeDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) upgradeDialog);
        }
    }

    private void downloadApk(final String url){
        // Nothing happens for an empty URL or when ActivityStack has no top activity; the progress
        // dialog is attached to that top activity.
        if (!TextUtils.isEmpty(url) && ActivityStack.getTopActivity() != null){
            progressDialog = new ProgressDialog(ActivityStack.getTopActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //设置成水平风格
            progressDialog.setCanceledOnTouchOutside(false); //点击外部不能取消对话框
            // Both placeholders receive kilobyte values because max and progress are each divided
            // by 1024 below, so a 5,242,880-byte file starts as 0kb/5120kb.
            progressDialog.setProgressNumberFormat("%1dkb/%2dkb");
            progressDialog.setTitle("正在下载");
            progressDialog.setMessage("请稍候...");
            progressDialog.setProgress(0);

            // The download runs on its own thread because Android rejects network I/O on the main
            // thread; it reports back only through onDownloadFinished or onDownloadFailed.
            final Thread thread = new Thread(){
                @Override
                public void run() {
                    org.apache.http.client.HttpClient client=new org.apache.http.impl.client.DefaultHttpClient();
                    HttpGet req=new HttpGet(url);
                    try {
                        HttpResponse response=client.execute(req);
                        // Any status other than 200 becomes an IOException, so it takes the same
                        // path as a network error: a toast and the upgrade prompt shown again.
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                        }
                        HttpEntity entity=response.getEntity();
                        // getContentLength is -1 when the server sends no length; integer division
                        // then makes the max 0, since -1/1024 is 0.
                        int size= (int) entity.getContentLength();

                        progressDialog.setMax(size/1024);

                        InputStream is=entity.getContent();

                        FileOutputStream fos=null;
                        if(is!=null){
                            //生成一个文件
                            File file=new File(getFilesDir(), "new.apk");
                            fos=new FileOutputStream(file);
                            //只有本应用可写，安装器可读
                            file.setReadable(true, false);

                            byte[] buf=new byte[10];

                            //记录读取的位置
                            int ch=-1;
                            int process = 0;
                            // read returns how many bytes it filled, possibly fewer than the
                            // buffer holds, so only ch bytes are written and counted; -1 ends the
                            // loop at end of stream.
                            while ((ch= is.read(buf))!=-1){
                                fos.write(buf, 0,ch);

                                process+=ch;
                                // Progress is shown in whole kilobytes, so it stays 0 until 1024
                                // bytes have arrived, and 3000 bytes show as 2.
                                progressDialog.setProgress(process/1024);
                            }
                        }


                        //清空缓存  关闭流
                        if(fos!=null){
                            fos.flush();
                            fos.close();
                        }

                        onDownloadFinished();
                    } catch (ClientProtocolException e1) {
                        e1.printStackTrace();
                        onDownloadFailed();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        onDownloadFailed();
                    }

                }
            };

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Back during the download interrupts the worker, then either kills the
                    // process for a forced upgrade or cancels the dialog and closes this screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        if (thread != null && thread.isAlive()){
                            thread.interrupt();
                        }

                        if (AppUpgradeManager.getUpgradeModel().isForceUpgrade()){
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else {
                            progressDialog.cancel();
                            finish();
                        }
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.show();
            boolean handled = false;
            if (VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(progressDialog);
                handled = true;
            }
            if (!handled && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast((Toast) (Object) progressDialog);
                handled = true;
            }
            if (!handled && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/TimePickerDialog")) {
                VdsAgent.showDialog((TimePickerDialog) (Object) progressDialog);
                handled = true;
            }
            if (!handled && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/PopupMenu")) {
                VdsAgent.showPopupMenu((PopupMenu) (Object) progressDialog);
            }
            // The worker starts only after the dialog has been shown, so its setMax and
            // setProgress calls target a dialog already displayed.
            thread.start();
        }
    }

    private void onDownloadFinished(){
            // Called from the worker thread, so dialog work is posted to the UI thread;
            // installation is skipped when the activity is already finishing, for example after
            // back was pressed during the download.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();

                    if (!isFinishing()) {
                        installApk();
                    }
                }
            });
    }

    private void onDownloadFailed(){
            // The error toast appears and the stored upgrade prompt is shown again so the user can
            // retry or cancel; nothing is shown if the activity is finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();

                    if (!isFinishing()) {
                        Toast.makeText(AppUpgradeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        upgradeDialog.show();
                    }
                }
            });
    }

    private void installApk(){
        // The flag is set before the installer starts so that onRestart, which runs when the user
        // comes back, knows the installer was reached.
        installStarted = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent points at new.apk through a file URI with the APK MIME type, which routes it
        // to the system package installer.
        intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "new.apk")), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
