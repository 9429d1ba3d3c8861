/*
 * Runs the camera scanning screen. It reads look-and-feel and callback settings from static fields
 * that the Zxing builder fills before launch, and applies them in onCreate. The preview surface
 * drives camera start-up: onResume opens the camera at once if a surface already exists, otherwise
 * surfaceCreated does it, and onPause tears the decoding handler and camera down again. A decoded
 * or typed code goes through handleDecode, which beeps, vibrates, tells the optional listener,
 * puts the text under the "result" extra and finishes. onDestroy releases the beep player and
 * resets the shared static settings through Zxing.clearOnDestroy.
 */
package net.zenviza.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Vector;

import net.zenviza.zxing.camera.CameraManager;
import net.zenviza.zxing.decoding.CaptureActivityHandler;
import net.zenviza.zxing.decoding.InactivityTimer;
import net.zenviza.zxing.view.ViewfinderView;

public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    //设置默认值
    static boolean beepEnabled = true;
    /**
     * These fields are static, so one value is shared by every instance and survives between
     * launches until Zxing.clearOnDestroy resets it; onResume also forces beepEnabled off when the
     * ringer is not in normal mode.
     */
    static boolean vibrateEnabled = true;
    static boolean inputEnabled = false ;
    /**
     * Colour and background fields hold resource ids, and zero means unset: onCreate skips any
     * field still at zero, so the layout's own look stays.
     */
    static int toolBarColor = 0x00000000 ;
    static int statusBarColor = 0x00000000 ;
    static int titleColor = 0x00000000 ;
    static int titleTextSize = 14;
    /**
     * Passed unchanged to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE; the default
     * hides the extra toolbar button.
     */
    static int moreBtnVisibility = View.GONE ;
    /**
     * Alpha handed with the status bar colour to StatusBarUtil.setColor; the Zxing setter marks it
     * as 0 to 255.
     */
    static int statusBarAlpha = 20 ;
    static int backBtnBackground = 0x00000000 ;
    static int inputEtBackground = 0x00000000 ;
    static int inputBtnBackground = 0x00000000 ;
    /**
     * Listeners stay null unless set through Zxing; each call site checks for null first, and
     * clearOnDestroy sets all four back to null.
     */
    static OnGetCodeFinishListener onGetCodeFinishListener = null ;
    static OnMoreBtnClickListener moreBtnListener;
    static OnRequestPermissionsResultListener requestPermissionsListener = null ;
    static OnActivityResultListener onActivityResultListener = null ;
    static String title;

    //界面控件
    private ViewfinderView viewfinderView;
    //相机扫描辅助工具
    private CaptureActivityHandler captureHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every onResume and handed to the CaptureActivityHandler when initCamera
     * creates it, as is decodeFormats.
     */
    private String characterSet;
    //震动、铃声工具
    private InactivityTimer inactivityTimer;
    /**
     * Null until initBeepSound prepares it, and set back to null when loading the beep fails, so
     * playBeepSoundAndVibrate then skips the sound.
     */
    private MediaPlayer mediaPlayer;
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Rewinds the player after each beep so the next start plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        //不显示原生的ActionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //从布局文件中获取视图
        setContentView(R.layout.zxing_activity_capture);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        ImageButton moreBtn = (ImageButton) findViewById(R.id.toolbar_more);
        // The listener gets this activity, so it can start other screens or finish the scan from
        // the more button.
        moreBtn.setVisibility(moreBtnVisibility);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moreBtnListener!=null){
                    moreBtnListener.onMoreClick(CaptureActivity.this);
                }
            }
        });
        //设置工具栏颜色
        if (toolBarColor != 0x00000000) {
            // Turns the stored resource id into a colour value before use; the resolved value is
            // written back into the static field.
            toolBarColor = getResources().getColor(toolBarColor);
            toolbar.setBackgroundColor(toolBarColor);
        }
        //设置状态栏颜色
        if (statusBarColor != 0x00000000) {
            statusBarColor = getResources().getColor(statusBarColor);
            StatusBarUtil.setColor(this, statusBarColor, statusBarAlpha);
        }
        //设置标题颜色
        if (titleColor != 0x00000000) {
            titleColor = getResources().getColor(titleColor);
            tvTitle.setTextColor(titleColor);
        }
        //设置标题
        if (title != null) {
            tvTitle.setText(title);
        }
        //设置返回按钮背景
        if (backBtnBackground != 0x00000000) {
            backBtn.setBackgroundResource(backBtnBackground);
        }
        //设置标题大小
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,titleTextSize);
        //初始化 CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        //输入布局 开始
        LinearLayout layout = (LinearLayout) findViewById(R.id.zxing_input_layout);
        // The manual entry row is shown only when enableInput(true) was called before launch.
        if (inputEnabled) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        final EditText inputEt = (EditText) findViewById(R.id.zxing_input_et);
        Button button = (Button) findViewById(R.id.zxing_input_ok);
        //设置输入框、确定按钮背景
        if (inputEtBackground != 0x00000000) {
            inputEt.setBackgroundResource(inputEtBackground);
        }
        if (inputBtnBackground != 0x00000000) {
            button.setBackgroundResource(inputBtnBackground);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the typed text in a Result with no raw bytes, points or format, so manual
                // input takes the same path as a scanned code, beep and vibration included.
                Result result = new Result(inputEt.getText().toString(),null,null,null);
                handleDecode(result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the activity returns from a pause with its surface still alive, surfaceCreated does
        // not fire again, so the camera is opened here; otherwise the activity registers itself
        // and waits for the surface.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Needed by older platform versions for camera preview on a SurfaceView; newer
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer mode turns the beep off; since the field is static it stays off
        // until clearOnDestroy sets it back to true.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }
        // Creates the player only once per activity, because initBeepSound checks for an existing
        // one.
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Stops the decoding handler and drops it, so the next initCamera builds a fresh one.
            captureHandler.quit();
            captureHandler = null;
        }
        // Releases the camera on each pause; onResume or surfaceCreated opens it again.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Resets the shared static settings so a later launch starts from defaults; fields it
        // skips, such as inputEnabled, moreBtnVisibility and titleTextSize, carry over.
        Zxing.clearOnDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestPermissionsListener!=null){
            // Passes this activity along with the permission results so the listener can act on
            // the scan screen.
            requestPermissionsListener.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(onActivityResultListener!=null){
            onActivityResultListener.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * 处理成功解码事件
     */
    public void handleDecode(Result rawResult) {
        inactivityTimer.onActivity();
        //播放铃声、震动
        playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        if (onGetCodeFinishListener != null) {
            // The listener sees the text before the empty check, so it is also called for empty
            // manual input, and always before the activity finishes.
            onGetCodeFinishListener.onGetCodeFinish(this, resultString);
        }
        // Empty text shows a toast and sets no result, so the caller's onActivityResult gets the
        // default RESULT_CANCELED; otherwise the text goes under the "result" key that
        // ScanHelper.getScanResult reads back.
        if (resultString.equals("")) {
            Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        // Finishes in both branches, so each scan screen hands back at most one code.
        CaptureActivity.this.finish();
    }

    /**
     * 初始化相机 Stars scanning preview.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // On an I/O or runtime error a toast is shown and no handler is created, so getHandler
            // keeps returning null and nothing is decoded.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Created once per resume, since onPause nulls it; a repeated call in the same session
        // keeps the running handler.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback fires again while the surface is
        // held.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume register the callback and wait for a new surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while the camera is closed or failed to open, so callers must check.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        if (beepEnabled && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // Loads the beep by file descriptor with offset and length, because a raw resource
            // sits inside the packaged app file rather than in a file of its own.
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Plays at a tenth of full stream volume on both channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // An IOException from setDataSource or prepare drops the player, so no beep plays
                // this session.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (beepEnabled && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200L);
        }
    }

    public void onBackClick(View view){
        // Leaves without setting a result, so the caller gets RESULT_CANCELED.
        finish();
    }
}
