/*
 * Shows one full-screen text view with the app's label and version name, and closes the screen
 * when that text is tapped.
 */
package dradano.app.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：应用名称和版本，轻触返回
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = new TextView(this);
		about.setTextSize(20);
		about.setPadding(40, 40, 40, 40);
		try {
			// The label and version are looked up together, so if the package lookup fails the
			// text stays empty; the tap-to-close listener is still attached.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			about.setText(getApplicationInfo().loadLabel(getPackageManager()) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(about);
	}
}
