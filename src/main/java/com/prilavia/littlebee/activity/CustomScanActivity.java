/*
 * Barcode scanning screen built on the journeyapps barcode scanner's CaptureManager and
 * DecoratedBarcodeView, with a torch toggle in the layout. initContent finds the views and hides
 * the torch button on devices without a camera flash. onCreate then builds the CaptureManager from
 * the launching intent and starts decoding. The lifecycle callbacks are forwarded to the manager,
 * and the torch state follows the TorchListener callbacks rather than the clicks.
 */
package com.prilavia.littlebee.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.NativeBaseActivity;

public class CustomScanActivity extends NativeBaseActivity implements View.OnClickListener, DecoratedBarcodeView.TorchListener {

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    private TextView torchSwitch;

    /**
     * Changed only by onTorchOn and onTorchOff, so a click decides on or off from the view's last
     * reported state.
     */
    private boolean torchOn = false;

    @Override
    protected void initContent(View view) {
        titlebar.setBackgroundColor(Color.parseColor("#17181C"));
        setLeftBackView();
        torchSwitch = (TextView) view.findViewById(R.id.tv_switch);
        barcodeView = (DecoratedBarcodeView) view.findViewById(R.id.dbv_custom);
        torchSwitch.setOnClickListener(this);
        barcodeView.setTorchListener(this);
        // if the device does not have flashlight in its camera, then remove the switch flashlight button...
        if (!hasFlash()) {
            torchSwitch.setVisibility(View.GONE);
        }
    }

    private void setLeftBackView(){
        View view = LayoutInflater.from(this).inflate(R.layout.left_back_layout,null);
        titlebar.setLeftCustomView(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_scan;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so that the manager pauses and resumes the camera together with the activity.
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager store its own state, which initializeFromIntent reads back from
        // savedInstanceState.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; the activity's default handling runs only if the
        // view does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // barcodeView is assigned only in initContent, so it must already be set when this line
        // runs.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // Starts decoding with the settings read from the intent.
        captureManager.decode();
    }

    @Override
    public void onTorchOn() {
        torchOn = true;
    }

    @Override
    public void onTorchOff() {
        torchOn = false;
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_switch:
                // The label and icon change here, while torchOn waits for the listener callback.
                if (torchOn) {
                    barcodeView.setTorchOff();
                    torchSwitch.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_lighter_off),null,null);
                    torchSwitch.setText("点击照亮");
                } else {
                    barcodeView.setTorchOn();
                    torchSwitch.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_light),null,null);
                    torchSwitch.setText("点击关闭");
                }
                break;
            default:
                break;
        }
    }
}
