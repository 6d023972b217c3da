/*
 * Shows a floating weather card. The constructor inflates the layout and reads the card size from
 * it. It centres the card horizontally at one third of the screen height, stores the Weather, and
 * then calls the base class's initWindow. The findViewById and initWidgets overrides bind the text
 * views and the close button, and fill the texts from the stored Weather.
 */
package com.zalneren.petalarm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.petalarm.R;
import com.zalneren.petalarm.bean.Weather;
import com.zalneren.petalarm.manager.MyWindowManager;

/**
 * 显示天气小窗口视图
 * 
 */
public class FloatWindowShowWeather extends BaseFloatWindowView {

	private TextView tv_city;

	private TextView tv_time;

	private TextView tv_weather;

	private TextView tv_nowtemp;

	private TextView tv_wind;

	private TextView tv_sun;

	private ImageView img_close;

	private Weather weather;

	public FloatWindowShowWeather(Context context, Weather weather) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(
				R.layout.float_window_show_weather, this);
		View view = findViewById(R.id.ll_show_weather);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		// This uses the base class's screen size. For example, a 1080 px screen and a 600 px card
		// give startX = 240.
		startX = (screenW - viewWidth) / 2;
		startY = screenH / 3;
		// The weather is stored before initWindow so that it is already in place for anything
		// initWindow runs.
		this.weather = weather;

		super.initWindow();
	}

	@Override
	public void findViewById() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_nowtemp = (TextView) findViewById(R.id.tv_nowtemp);
		tv_wind = (TextView) findViewById(R.id.tv_wind);
		tv_sun = (TextView) findViewById(R.id.tv_sun);
		img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing removes this window through MyWindowManager.
				MyWindowManager.getInstance().removeBaseViewWindow();
			}
		});
	}

	@Override
	public void initWidgets() throws Exception {
		initData();
	}

	public void setWeather(Weather weather){
		// This only stores the value; the texts change only when initData runs again.
		this.weather = weather;
	}
	
	private void initData() {
		// A null weather leaves the layout's default texts in place.
		if (weather != null){
			tv_city.setText(weather.getCity());
			// Gives text in the form "weather,low℃-high℃", for example "Sunny,12℃-20℃".
			tv_weather.setText(weather.getWeather()+","+weather.getL_tmp()+"℃-"+weather.getH_tmp()+"℃");
			tv_nowtemp.setText(weather.getTemp()+"℃");
			tv_wind.setText(weather.getWD()+","+weather.getWS());
		}
	}

}
