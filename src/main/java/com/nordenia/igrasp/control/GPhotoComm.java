/*
 * Runs a take-photo and view-photo flow for one image, with an Activity as the context. DoPhoto
 * launches the camera when no photo Uri is held, writing to a new file under the public pictures
 * directory. Otherwise it opens PhotoShowActivity with the Uri. The owning activity must hand its
 * results to DoResult, which shows the shot in an ImageView or clears the state when the viewer
 * returns no Uri. decodeFile separately loads a down-sampled Bitmap from a file Uri.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.PhotoShowActivity;
import com.nordenia.igrasp.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GPhotoComm {
	public final static int TAKE_PICTURE=105;
	public final static int CHOOSE_PICTURE=106;
	public final static int ALLOWIMAGESIZE=600;
	
	private Context context;
	/**
	 * Set as soon as the camera is launched, not when it returns, and cleared only by DoResult
	 * after the viewer returns no Uri.
	 */
	protected Uri   photoUri;
	private String imageFilePath="";
	
	public GPhotoComm(Context con)
	{
		
		context=con;
	}

	public void DoPhoto(String photoURL)
	{
		if (photoUri==null)
			PhotoOne();
		else
			ShowPhotoActiviy();
	}
	
	private void PhotoOne()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 确保有Camera activity
		if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) 
		{
			// 保存在文件
			File photoFile = null;
			try 
			{
				photoFile = createImageFile();
			}
			catch (IOException ex) 
			{
				// The context is cast to Activity here and when starting activities, so a context
				// that is not an Activity throws ClassCastException.
				GToast.showMessage((Activity)context, "创建照片文件失败了", GToast.GMessageType.ERROR);
			}
			// 存在,发送拍照消息,自动拍照
			if (photoFile != null) 
			{
					photoUri=Uri.fromFile(photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		            ((Activity) context).startActivityForResult(takePictureIntent, TAKE_PICTURE);
		      }
		}	
	}

	private File createImageFile() throws IOException 
	{
		// 图片名字
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// createTempFile adds its own digits after this prefix, so two shots in the same second
		// still get separate files.
		String imageFileName = "IGRASP_JPEG_" + timeStamp;
		// 存储目录
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// 临时文件
		File image = File.createTempFile(imageFileName,".jpg", storageDir);
 		// 保存一个文件路径用于使用照片
		imageFilePath = "file:" +image.getAbsolutePath();
    	// imageFilePath is kept with a "file:" prefix, and getFilPath returns it in that form.
    	return image;
	}

	private String ShowPhotoActiviy()
	{
		Intent intent=new Intent();
		
		intent.setClass(context, PhotoShowActivity.class);
		// The key "photoUrI" must match the key DoResult reads back from the viewer's result.
		intent.putExtra("photoUrI",this.getPhotoUri());
		((Activity) context).startActivityForResult(intent, CHOOSE_PICTURE); 
		return "";
	}
	
	public String getFilPath()
	{
		return imageFilePath;
	}
/**
	 * @return 返回照片URI
	 */
	public String getPhotoUri()
	{
		if (photoUri==null)
			return "";
		else
			return photoUri.toString();
		
	}
	
	public Boolean DoResult(int requestCode,Intent resultData,ImageView imageV)
	{
		Boolean handled=false;
		
		// The result code is not checked, so after a cancelled capture photoUri is still shown.
		if (requestCode==TAKE_PICTURE )
		{
			if (photoUri==null)
			{
				GToast.showMessage((Activity)context, "照相失败，请检查SD卡及存储空间");
			}
			else
			{
				imageV.setImageURI(photoUri);
			}
			handled=true;
		}
		else if	(requestCode==CHOOSE_PICTURE)
		{
			// resultData must be non-null for this request code.
			String photoUrl=resultData.getStringExtra("photoUrI");
			if (StringUtil.isEmpty(photoUrl))
			{
 				imageV.setImageResource(R.drawable.camera);
 				// Clearing photoUri makes the next DoPhoto launch the camera again.
 				photoUri=null;
 				imageFilePath="";
 				GToast.showMessage((Activity)context, "照片已经删除");
			}
			handled=true;
		}
		return handled;
		
	}
	
	public static Bitmap decodeFile(Uri uri)
	{
		Bitmap bitmap=null;
		if (uri==null)
			return bitmap;
		
	    try
	    {
	    	File   f=new File(uri.getPath());
		    BitmapFactory.Options o=new BitmapFactory.Options();  
		    // The first pass reads only the dimensions; the second decodes with inSampleSize.
		    o.inJustDecodeBounds = true;
			
		    try (FileInputStream in=new FileInputStream(f)) {
		        BitmapFactory.decodeStream(in, null, o);
		    }
		     //The new size we want to scale to  
		    int REQUIRED_SIZE=400;  
		    //Find the correct scale value. It should be a power of 2  
		    int width_tmp=o.outWidth,height_tmp=o.outHeight;  
		    // The scale doubles while both halved sides stay at least 400. For 3000x2000, the
		    // halves 1500x1000 and 750x500 pass and 375x250 fails, so scale is 4 and the bitmap
		    // comes out about 750x500.
		    int scale=1;  
		    while(true){  
		         if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)  
		             break;  
		         scale*=2;  
		     }  
		     //Decode with inSampleSize  
		     BitmapFactory.Options o2 = new BitmapFactory.Options();  
		     o2.inSampleSize=scale;  
		     try (FileInputStream in=new FileInputStream(f)) {
		         bitmap=BitmapFactory.decodeStream(in, null, o2);
		     }
	      
	     } 
	     catch (IOException e) 
	     {

	     }
	     // An IOException leaves bitmap null.
	     return bitmap;
	 }
}
