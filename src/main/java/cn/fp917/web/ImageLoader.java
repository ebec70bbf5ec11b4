package cn.fp917.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.b.a.e;
import com.a.a.b.a.g;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

public class ImageLoader {
	c_2 displayOptions;
	com.a.a.b.d_2 imageLoader;
	public ImageLoader(Context context){
		e_2 config = new e_2.a_2(context)
		.a(480, 800)
		.a(3)
		.b(4)
		.a(g.FIFO)
		.a()
		.a(new com.a.a.a.b.a.b_2(2097152))
		.c(2097152)
		.d(13)
		.e(52428800)
		.g(100)
		.a(new com.a.a.a.a.b.b_2())
		.a(new com.a.a.b.d.a_2(context))
		.a(new com.a.a.b.b.a_2(true))
		.a(c_2.t())
		.b()
		.c();
		imageLoader = com.a.a.b.d_2.a();
		imageLoader.a(config);
		
		displayOptions = new c_2.a_2()
		.a(false)
		.a(1000)
		.b(false)
		.c(true)
		.a(com.a.a.b.a.d.EXACTLY_STRETCHED)
		.a(Bitmap.Config.ARGB_8888)
		.a(new com.a.a.b.c.b_2())
		.a();
	}
	
	public void displayImage(String url, ImageView view){
		imageLoader.a(url, new com.a.a.b.e.b_2(view), displayOptions, (com.a.a.b.f.a_2) null, (com.a.a.b.f.b_2) null);
	}
	
	public void displayImageWithListener(String url, com.a.a.b.f.a_2 listener){
		imageLoader.a(url, (e)null, displayOptions, listener, ((com.a.a.b.f.b_2)null));
	}
}
