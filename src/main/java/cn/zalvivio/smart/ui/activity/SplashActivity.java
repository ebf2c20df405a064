/*
 * Shows a splash screen that picks a boot image and link address from the default locale,
 * downloads the image on a worker thread into the cache file pic.jpg, and lets a main-thread
 * Handler set it as the root background or fall back to a bundled drawable. Once the runtime
 * permissions are granted, or at once below API 23, a fade-in runs and its end opens MainActivity
 * and finishes. The skip button does the same sooner, and tapping the image opens WebViewActivity.
 * It also registers a locale-based device-name translator with the bind language SDK.
 */
package cn.zalvivio.smart.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.utils.LogUtil;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
    /**
     * Fade length in milliseconds; since navigation waits for the fade to end, it is also how long
     * the splash stays unless skip is pressed.
     */
    private static final int ANIMATION_DURATION = 2000;// 淡入淡出动画时间
    private static final int FINISH_ACTIVITY = 1;
    private AutoRelativeLayout mRoot;
    private ImageView imageView;
    private Button jump;
    /**
     * Message codes that getPicture posts to handler, which picks the background from them.
     */
    private static final int LOAD_ERROR = -1;
    private static final int LOAD_SUCCESS = 1;
    /**
     * Only the encoded path of imaUrl is used for the download; imaLinkUrl is what a tap on the
     * image opens.
     */
    String imaUrl = "";
    String imaLinkUrl = "";
    /**
     * Locale.toString form such as "en_US", or "zh_CN_#Hans" when a script is set; read by the URL
     * choice, the name translator and the fallback background.
     */
    private String locale;


    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_splash, null);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        imageView = (ImageView) findViewById(R.id.splash_image);
        jump = (Button) findViewById(R.id.jump);
        mRoot = (AutoRelativeLayout) findViewById(R.id.splash);

        locale = Locale.getDefault().toString();
        LogUtil.e("locale  "+locale);

        // zh_CN is matched by prefix, so script variants still count as Chinese, while the other
        // locales need an exact match; for example "en_GB" or "ko_KR_#Kore" fall to the final
        // branch and get the en_US image and link.
        if (locale.startsWith("zh_CN")){
            imaUrl="http://img.vendor.example/self/App/zh_CN.jpg";
            imaLinkUrl="http://www.vendor-site.example/self/app/appbootimg.aspx?lang=zh_CN";
        }else if (locale.equals("en_MY")){
            imaUrl="http://img.vendor.example/self/App/en_MY.jpg";
            imaLinkUrl="http://www.vendor-site.example/self/app/appbootimg.aspx?lang=en_MY";
        }else if (locale.equals("ko_KR")){
            imaUrl="http://img.vendor.example/self/App/ko_KR.jpg";
            imaLinkUrl="http://www.vendor-site.example/self/app/appbootimg.aspx?lang=ko_KR";
        }else if (locale.equals("en_US")){
            imaUrl="http://img.vendor.example/self/App/en_US.jpg";
            imaLinkUrl="http://www.vendor-site.example/self/app/appbootimg.aspx?lang=en_US";
        }else {
            imaUrl="http://img.vendor.example/self/App/en_US.jpg";
            imaLinkUrl="http://www.vendor-site.example/self/app/appbootimg.aspx?lang=en_US";
        }
        // Started after both URLs are assigned, because the worker thread reads imaUrl.
        show();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                // The link travels under the extra key "URL"; the splash activity is not finished
                // here.
                intent.putExtra("URL", imaLinkUrl);
                startActivity(intent);
            }
        });

        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip goes straight to the main screen without waiting for the fade or the
                // download.
                toActivity(MainActivity.class);
                finish();


            }
        });

        // The translator returns names unchanged for zh_CN locales, Korean text for ko_KR, and
        // English text for every other locale; names with no branch come back as given, e.g. under
        // "en_MY" the name "加湿器" becomes "Humidifier" while an unlisted name passes through.
        HeTBindLanguageSDK.getInstance().setTransDevName(name -> {
            if(locale.contains("zh_CN")){
                return name;
            }else if (locale.equals("ko_KR")){
                if (name.equals("智能鞋柜护理机")){
                    return "스마트 신발장 간호기";
                }else if (name.equals("智能鞋柜触屏版")){
                    return "스마트 신발장 터치 스크린";
                }else if (name.equals("智能鞋柜护理机")){
                    return "스마트 신발장 간호기";
                }else if (name.equals("冰山火焰加湿器2")){
                    return "저장 성 2";
                }else if (name.equals("鞋柜")){
                    return "신발장";
                }else if (name.equals("加湿器")){
                    return "가습기";
                }else {
                    return name;
                }
            }else {
                if (name.equals("智能鞋柜护理机")){
                    return "Smart shoe Cabinet";
                }else if (name.equals("智能鞋柜触屏版")){
                    return "Smart shoe cabinet touch screen version";
                }else if (name.equals("智能鞋柜护理机")){
                    return "Smart shoe Cabinet";
                }else if (name.equals("冰山火焰加湿器2")){
                    return "Humidifier 2";
                }else if (name.equals("鞋柜")){
                    return "Footies";
                }else if (name.equals("加湿器")){
                    return "Humidifier";
                }else {
                    return name;
                }
            }
         });

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        initTitle();
        // The fade, and so the move to MainActivity, only starts once the permission request is
        // answered.
        getPermission();
    }

    private void initTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    private void getPermission() {
        //requires Android 6.0 or higher.
        if (Build.VERSION.SDK_INT >= 23) {
            // Both permissions are asked for in one request and the single boolean from the
            // subscription decides what happens next.
            RxPermissions.getInstance(this).request(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe(granted -> {
                if (granted) {
                    loadAnimation();
                } else {
                    ToastUtil.showLongToast(SplashActivity.this, getString(R.string.permissions_denied));
                    // On denial the activity closes without opening MainActivity, so the app goes
                    // no further.
                    finish();
                }
            }, throwable -> {

            });
        } else {
            loadAnimation();
        }
    }


    /**
     * 渐变展示启动屏
     */
    private void loadAnimation() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.splash);
        // Fades the root from half to full opacity over ANIMATION_DURATION at a constant rate.
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(ANIMATION_DURATION);// 设置动画显示时间
        anim.setInterpolator(new LinearInterpolator());
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim);
        relativeLayout.startAnimation(set);
        // The listener is set right after startAnimation, which only schedules the animation for
        // later frames, so onAnimationEnd still fires.
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toActivity(MainActivity.class);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the call in onPause so the push library is told when this screen gains and
        // loses the foreground.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it; as a field initializer
     * that is the main thread, so handleMessage may touch mRoot even though the messages come from
     * the download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // Reads back the same cache file that getPicture wrote before posting
                    // LOAD_SUCCESS.
                    File file = new File(getCacheDir(), "pic.jpg");
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        fis.close();
                        mRoot.setBackground(new BitmapDrawable(bitmap));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_ERROR:
                    // Fallback artwork follows the same prefix test as the URL choice: Chinese for
                    // zh_CN locales, English for all others.
                    if (locale.startsWith("zh_CN")) {
                        mRoot.setBackgroundResource(R.mipmap.splash);
                    } else {
                        mRoot.setBackgroundResource(R.mipmap.splash_en);
                    }
                    break;
            }
        }
    };

    /*
     * 通过开启子线程的方式，来实现网络访问，并且把图片保存到应用缓存目录
     */
    private void getPicture() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // the picture's host is the setting smart.img.host (default: the cloud host of AppGlobalHost)
            URL url = new URL(System.getProperty("smart.img.host", AppGlobalHost.getHost()) + Uri.parse(imaUrl).getEncodedPath());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 5-second limit covers only establishing the connection.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            // Only status 200 counts as success; any other status sends LOAD_ERROR and
            // disconnects.
            if (responseCode == 200) {
                is = conn.getInputStream();
                File file = new File(getCacheDir(), "pic.jpg");
                fos = new FileOutputStream(file);

                // Copies in 1 KB chunks, writing only the len bytes each read filled, until read
                // returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                // Posted after flush so the handler reads the file with all its bytes written.
                handler.sendEmptyMessage(LOAD_SUCCESS);
            } else {
                handler.sendEmptyMessage(LOAD_ERROR);
                conn.disconnect();
            }
        } catch (Exception e) {
            //下载失败 展示默认图片
            handler.sendEmptyMessage(LOAD_ERROR);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                // A failure while closing either stream is also reported as a load error.
                handler.sendEmptyMessage(LOAD_ERROR);
                e.printStackTrace();
            }
        }
    }

    /*
     * 开启子线程访问网络
     */
    private void show() {
        // Android rejects network access on the main thread, so the download runs on its own
        // thread, independent of the fade and the permission request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPicture();
            }
        }).start();
    }
}
