/*
 * Shows the user's QR code. Once created, startAppKey asks the server, and only a reply whose
 * "result" is true leads to a QR code. That code encodes a fixed prefix followed by the whole
 * reply JSON. The image is generated on a worker thread, then captioned with the reply's userName
 * on the UI thread and shown. The save button writes the finished bitmap to a timestamped file, so
 * it has nothing to save until that chain has run.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.mining.app.zxing.util.QRCodeUtil;

public class UserQRActivity extends Activity implements View.OnClickListener {
    private static final String TAG = UserQRActivity.class.getSimpleName();
    private Button button;
    /**
     * The worker thread sets this field first to the plain QR image. The UI thread then replaces
     * it with the captioned one, and savePicture reads it.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private ImageButton mBack;
    private TextView mTvTitle;
    private Button mEditBt;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qr);
        init();
    }

    private void init() {
        mBack = (ImageButton) findViewById(R.id.backBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvTitle.setText(getString(R.string.my_qrcode));
        mEditBt = (Button) findViewById(R.id.editBtn);
        mEditBt.setVisibility(View.INVISIBLE);
        imageView = (ImageView) findViewById(R.id.qrcode);
        button = (Button) findViewById(R.id.save_btn);
        button.setOnClickListener(this);
        mBack.setOnClickListener(this);
        startAppKey();
    }

    private void craeteQRCode(JSONObject jsonObject) {
        String WeChat_public = "http://weixin.qq.com/r/example-account";
        String device_Code = null;
        GLog.i(TAG, "-------device_Code:" + device_Code);
        // The whole reply, serialized again, follows the prefix in the QR content. userName from
        // the same reply becomes the caption.
        final String content = WeChat_public + jsonObject.toJSONString();
        final String userName = jsonObject.getString("userName");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The 200dp square image is generated off the main thread. Only a non-null result
                // is captioned and shown, so a failed generation leaves the view empty.
                bitmap = QRCodeUtil.createQRImage(content, ConvertUtil.dip2px(UserQRActivity.this, 200), ConvertUtil.dip2px(UserQRActivity.this, 200), null);
                if (null != bitmap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = addTextToBitmap(bitmap, userName);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @param bmpSrc 要处理的图片
     * @param text 要添加的文字
     * @return bmp，绘制失败时为null
     * @Description 将文字添加到二维码图片中
     */
    public static Bitmap addTextToBitmap(Bitmap bmpSrc, String text) {
        int srcWidth = bmpSrc.getWidth();
        int srcHeight = bmpSrc.getHeight();
        //设置字大小
        int textSize = 35;
        int perLineLenth = (srcWidth - 6) / textSize;
        int length = text.length();
        int line = length / perLineLenth;
        // Rounds the line count up, so a partial last chunk still gets its own line.
        if ((length % perLineLenth) != 0) {
            line = line + 1;
        }
        //额外的高度
        int extraHeight = line * 36 + 6;
        //生成高度为原二维码+文字高度的新图片
        Bitmap bitmap = Bitmap.createBitmap(srcWidth,
                srcHeight + extraHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            //背景为白色
            canvas.drawColor(Color.WHITE);
            //二维码向下偏移40绘制
            canvas.drawBitmap(bmpSrc, 0, 40, null);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            //文字大小
            textPaint.setTextSize(textSize);
            //文字位置
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The first baseline is at y = 55, and each later line is 36 px lower. These
            // coordinates are measured from the top of the new bitmap, where the QR image starts
            // at y = 40.
            int heightOffset = textSize + 20;
            for (int i = 0; i < line; i++) {
                int offset = i * perLineLenth;
                int end = perLineLenth + offset;
                // The last chunk is clamped to the text's end. For example, with 25 characters and
                // 11 per line, the third line is substring(22, 25).
                if(end > text.length()){
                    end = text.length();
                }
                String stext = text.substring(offset, end);
                //居中显示
                canvas.drawText(stext, srcWidth / 2, heightOffset, textPaint);
                heightOffset = heightOffset + 36;
            }
            canvas.save();
            canvas.restore();
        } catch (Exception e1) {
            // Any drawing failure returns null instead of a partly drawn bitmap.
            bitmap = null;
        }

        return bitmap;
    }


    /**
     * 保存图片
     */
    private void savePicture() {
        // Until the server's reply has made the QR code there is nothing to save.
        if (bitmap == null) {
            SystemUtil.toast(this, getString(R.string.save_failed), Toast.LENGTH_SHORT);
            return;
        }
        // A millisecond timestamp in the name keeps each save from overwriting an earlier file.
        String fileName = "qr_" + System.currentTimeMillis() + ".jpg";
        QRCodeUtil.savePicture(this, bitmap, fileName);
        SystemUtil.toast(this, getString(R.string.save_success), Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.save_btn:
                savePicture();
                break;
        }
    }

    private void startAppKey() {
        RemoteUserService.startAppkey(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // A null reply, or a false "result", shows nothing and gives no message. bitmap
                // then stays null, so saving reports failure.
                if (content != null) {
                    final JSONObject data = JSON.parseObject(content);
                    boolean result = data.getBoolean("result");
                    if (result) {
                        craeteQRCode(data);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only a transport failure shows the network error toast.
                SystemUtil.toast(UserQRActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
            }
        });
    }
}
