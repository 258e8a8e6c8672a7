/*
 * Renders a scannable QR code picture with a logo in its centre and a name card stacked below it.
 * createQRCode encodes the content with ZXing (UTF-8, error-correction level H) and turns the
 * module matrix into pixels with createEncodingPic. It then overlays the logo with addLogoToPic,
 * builds the card with createCardPic and joins the two with addCardToPic. The drawing objects and
 * the offset bottom live in static fields shared by these steps, and only createCardPic sets
 * bottom, so the card must be built before addCardToPic reads it. Each step releases the bitmaps
 * it has used up through ImgGetUtil.delBitMap.
 */
package com.sytanex.android.ui.tools.zxing.decoding;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.ImgGetUtil;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 条形码 二维码 生成类
 * */

public final class EncodingHandler {
    private final static String mTag="EncodingHandler";

    /**
     * Despite its name this is opaque white; createQRCode passes it as the background colour,
     * while FONT (opaque black) colours the dark modules.
     */
    private final static int BLACK = 0xFFFFFFFF;//二维码背景色
    private final static int FONT = 0xFF000000;//二维码前景色
    private static final String familyName = null;
    private static final int fontColor = 0xFF333333;//二维码下边的文字颜色
    private static final int titleColor = 0xFF000000;//二维码下边的标题颜色
    /**
     * These are overwritten by every drawing step rather than kept local, so each method creates a
     * fresh Canvas, Paint or Matrix before using it.
     */
    private static Canvas canvas = null;
    private static Paint paint = null;
    private static Typeface font = null;
    private static Matrix matrix = null;
    /**
     * Vertical margin set by createCardPic to (card height - frame height) / 2; addCardToPic
     * reuses it as the empty strip above the QR code.
     */
    private static float bottom;

    /**
     * 生成二维码
     * @param res
     * @param content
     * @param widthAndHeight
     * @param title
     * @param text
     * @param imgpath
     * @return
     * @throws com.google.zxing.WriterException
     */
    public static Bitmap createQRCode(Resources res,String content, int widthAndHeight,String title,String text,String imgpath) throws WriterException {
        // Level H keeps the code readable even though addLogoToPic covers its centre with a logo
        // 1/7 of its side.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        Bitmap bitmap=null;

        // Any exception from the steps below is caught without logging; the method then returns
        // the last bitmap that was assigned, which is null when encoding itself failed.
        try{
            BitMatrix matrix = new MultiFormatWriter().encode(content,com.google.zxing.BarcodeFormat.QR_CODE, widthAndHeight,
                    widthAndHeight, hints);
            bitmap = EncodingHandler.createEncodingPic(matrix, null, FONT,BLACK);
            bitmap = addLogoToPic(res,bitmap, widthAndHeight);
            Bitmap cardBitmap=createCardPic(res, title, text, imgpath, widthAndHeight);
            bitmap=addCardToPic(bitmap,cardBitmap);
        }catch (Exception ex){

        }


        return bitmap;
    }

    /**
     * 除二维码 添加名帖后的图片 二维码与名帖合并生成的新图片
     * @param bitmap
     * @param cardBitmap
     * @return
     */
    private static Bitmap addCardToPic(Bitmap bitmap, Bitmap cardBitmap) {
        Bitmap newBitmap=null;
        //如果本方法没有能传进来二维码，则取名帖
        if(!ImgGetUtil.IsBitMap(bitmap)){
           newBitmap=cardBitmap;
        }
        if(ImgGetUtil.IsBitMap(cardBitmap)){
            int erW=bitmap.getWidth();
            int erH=bitmap.getHeight();
            int cardW=cardBitmap.getWidth();
            int cardH=cardBitmap.getHeight();

            int newW=cardW;//取最大宽度
            // Example with widthAndHeight 300: the card is 300 by 100 and bottom is 20, so the
            // result is 300 wide and 300 + 100 + 20 = 420 high.
            int newH=(int)(erH+cardH+bottom);//取最大高度

            //生成bitmap的图片容器
            newBitmap=Bitmap.createBitmap(newW,newH, Bitmap.Config.ARGB_8888);

            //新的canvas
            canvas=new Canvas(newBitmap);

            //将新图片插入原canvas
            canvas.drawBitmap(bitmap,(cardW-erW)/2,bottom,null);
            // The QR code spans y = bottom to bottom + erH and the card fills the rest exactly, so
            // only the top strip of height bottom stays transparent.
            canvas.drawBitmap(cardBitmap,0,erH+bottom,null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // Both inputs are released only after drawing, and the caller keeps only the combined
            // bitmap.
            ImgGetUtil.delBitMap(bitmap);
            ImgGetUtil.delBitMap(cardBitmap);
        }

        return newBitmap;
    }


    /**
     * 生成名贴
     * @param res
     * @param title 昵称
     * @param text 图片文字
     * @param imgpath 灵兽头像
     * @param widthAndHeight 名贴宽度
     * @return
     */
    private static Bitmap createCardPic(Resources res,String title,String text,String imgpath,int widthAndHeight) {

        // Null title or text become empty strings so drawText below always receives a string.
        if(CommonUtil.isNull(title)){
            title="";
        }
        if(CommonUtil.isNull(text)){
            text="";
        }

        Bitmap bitmap  =null;

        //------------------加载灵兽头像-----------
        ApplicationUtil.getManageData();
        // The avatar comes from the image loader's in-memory cache keyed by imgpath; the soft
        // reference may already have been cleared, hence the checks that follow.
        SoftReference<Bitmap> bitmapsoft = ManageData.mAsynImageLoader.getMemroyItem(imgpath);
        if (bitmapsoft != null && bitmapsoft.get() != null) {
            bitmap = bitmapsoft.get();
        }

        //获取缓存中的灵兽头像失败或已经被回收,则使用默认图片
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(res, R.drawable.encodimgdef);
        }

        //------------------获取图片原宽度，高度------------
        int logoW=bitmap.getWidth();
        int logoH=bitmap.getHeight();

        //------------------定义二维码下方名帖的宽度和高度
        int w=widthAndHeight;//名帖宽度
        // All card sizes come from widthAndHeight by integer division; for 300 the card is 300 by
        // 100 and the avatar frame is 75 wide by 60 high.
        int h=widthAndHeight/3;//名帖高度
        //------------------定义名帖上灵兽框的高度和宽度
        int framH=widthAndHeight/5;
        int framW=widthAndHeight/4;

        //------------------灵兽头像同比压缩图片大小----------------------
        //高度最大压缩至灵兽框高度-10，宽度最大压缩至灵兽框宽度-10
        float newLogoH=framH-10;
        // Scaling first fits the height to framH - 10 and, if the width then exceeds framW - 10,
        // refits by width, keeping the aspect ratio. For a 200 by 100 avatar at size 300: scale
        // 50/100 = 0.5 gives width 100 > 65, so the width becomes 65, the scale 0.325 and the
        // height 32.5.
        float scale=newLogoH/logoH;
        float newLogoW=logoW*scale;
        if(newLogoW>framW-10){
            newLogoW=framW-10;
            scale=newLogoW/logoW;
            newLogoH=logoH*scale;
        }
        //------------------灵兽头像同比压缩------------

        matrix = new Matrix();
        matrix.postScale(scale, scale);
        //生成新图(矩阵变化后的旧图)
        bitmap=Bitmap.createBitmap(bitmap,0,0,logoW,logoH,matrix,true);


        //---------------- 生成灵兽的边框及背景------------
        //生成bitmap的图片容器
        Bitmap framBit=Bitmap.createBitmap(framW,framH, Bitmap.Config.ARGB_8888);

        //新的canvas
        canvas=new Canvas(framBit);

        //白色背景
        canvas.drawColor(Color.WHITE);
        paint = new Paint();
        //画边框
        paint.setColor(titleColor);
        paint.setStyle(Paint.Style.STROKE);//设置非填充
        paint.setStrokeWidth(5);//笔宽5像素
        paint.setAntiAlias(true);//抗锯齿
        //左
        canvas.drawLine(0, 0, 0, framH, paint);
        //上
        canvas.drawLine(0, 0, framW, 0, paint);
        //右
        canvas.drawLine(framW, 0, framW, framH, paint);
        //下
        canvas.drawLine(0, framH, framW, framH, paint);




        //居中显示
        canvas.drawBitmap(bitmap,(framW-newLogoW)/2,(framH-newLogoH)/2,null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        //------------------生成新图片上灵兽的标题和信息--------

        //生成bitmap的图片容器
        Bitmap newBitmap=Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        //新的canvas
        canvas=new Canvas(newBitmap);

        //白色背景
        canvas.drawColor(Color.WHITE);

        //图片垂直居中
        bottom=(h-framH)/2;
        // The frame is placed bottom pixels from the left and top edges; for size 300, bottom =
        // (100 - 60) / 2 = 20.
        canvas.drawBitmap(framBit,bottom,bottom,null);

        paint = new Paint();
        //标题
        font = Typeface.create(familyName, Typeface.BOLD_ITALIC);
        paint.setColor(titleColor);
        paint.setTypeface(font);
        paint.setTextSize(22);
        // Text starts at x = h - framH + framW, which for size 300 is 40 + 75 = 115, leaving a
        // 20-pixel gap after the frame, which ends at 95; the title baseline is y = h - framH =
        // 40.
        canvas.drawText(title, h-framH+framW,h-framH, paint);
        //文字
        font = Typeface.create(familyName, Typeface.BOLD_ITALIC);
        paint.setColor(fontColor);
        paint.setTypeface(font);
        paint.setTextSize(17);
        // The text baseline framH + bottom - 20 lies 20 pixels above the frame's lower edge (60
        // for size 300); font sizes 22 and 17 are fixed pixels and do not scale with
        // widthAndHeight.
        canvas.drawText(text, h-framH+framW,framH+bottom-20, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        //删除旧图片
        ImgGetUtil.delBitMap(bitmap);
        ImgGetUtil.delBitMap(framBit);

        return newBitmap;
    }

    /**
     * 在二位码中添加LOGO
     * @param res
     * @param picBit
     * @param widthAndHeight
     * @return
     */
    private static Bitmap addLogoToPic(Resources res,Bitmap picBit,int widthAndHeight) {

        // When the logo resource cannot be decoded, the QR bitmap is returned unchanged after a
        // warning is logged.
        Bitmap logoBit = BitmapFactory.decodeResource(res,R.drawable.logo_2vm);

        if(logoBit==null){
            CommonUtil.systemOutLog(CommonUtil.LogType.e,mTag,"警告：无logo图片 ");
        }else{
            int logoWidth=logoBit.getWidth();
            int logoHeight=logoBit.getHeight();

            //压缩后logo的宽度和高度,为二维码的七分之一
            float newLogoW=widthAndHeight/7;
            float newLogoH=widthAndHeight/7;

            //压缩比
            float scaleWidth=newLogoW/logoWidth;
            float scaleHeight=newLogoH/logoHeight;

            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            //生成旧图（矩阵变化后的旧图）
            logoBit=Bitmap.createBitmap(logoBit,0,0,logoWidth,logoHeight,matrix,true);

            //生成bitmap的图片容器
            Bitmap newBitmap=Bitmap.createBitmap(widthAndHeight,widthAndHeight, Bitmap.Config.ARGB_8888);

            //新的canvas
            canvas=new Canvas(newBitmap);

            //居中显示
            canvas.drawBitmap(picBit,0,0,null);
            // For size 300 the logo's top-left corner is at (300 - 42) / 2 = 129 on both axes.
            canvas.drawBitmap(logoBit,(widthAndHeight-newLogoW)/2,(widthAndHeight-newLogoH)/2,null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            //删除旧图
            ImgGetUtil.delBitMap(picBit);
            ImgGetUtil.delBitMap(logoBit);

            picBit=newBitmap;
        }

        return picBit;
    }

    /**
     * 生成二维码 或 条形码
     * @param matrix
     * @param text 未使用
     * @return
     */
    private static Bitmap createEncodingPic(BitMatrix matrix,String text,int fontColor,int bgColor) {

        // Pixels are filled row by row at index y * width + x, matching the stride width given to
        // setPixels.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y))
                    pixels[y * width + x] = fontColor;
                else
                {
                    // The test is true for y >= height - 2, so the last two rows are painted
                    // entirely in fontColor regardless of the matrix.
                    if(y+3>height){//二维码最后三个像素为黑，异常
                        pixels[y * width + x] = fontColor;
                    }else{
                        pixels[y * width + x] = bgColor;
                    }

                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
