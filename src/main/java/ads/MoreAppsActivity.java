/*
 * Full-screen in-app popup, started by AdManager.showPopup, that advertises one randomly chosen
 * entry from BaseConfig's more_apps list. Tapping the image opens that app's store URL. The close
 * button, an empty list, or an entry without a popup image each leave through onBackPressed.
 */
package ads;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.alnolor.base.R;
import com.alnolor.base.model.BaseConfig;

import java.util.Random;

import util.DateUtils;
import com.bumptech.glide.request.RequestOptions;
import app.base.AppBaseActivity;

public class MoreAppsActivity extends AppBaseActivity {
	private BaseConfig.more_apps moreApp = null;

	@Override
	public void setupViews() {
		super.setupViews();
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects window feature requests once content exists, so this must run before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_popup);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (BaseConfig.getInstance().getMore_apps().size() > 0) {
			// nextInt(size) gives an index from 0 to size-1, so each entry is equally likely.
			moreApp = BaseConfig.getInstance().getMore_apps().get(new Random().nextInt(BaseConfig.getInstance().getMore_apps().size()));
			ImageView imv = (ImageView) findViewById(R.id.iv_popup);
			imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (moreApp != null) {
						DateUtils.openUrl(MoreAppsActivity.this, moreApp.getUrl_store());
					}
				}
			});
			if (!TextUtils.isEmpty(moreApp.getPopup())) {
				Glide.with(this).load(moreApp.getPopup()).apply(new RequestOptions()).into(imv);
			} else {
				onBackPressed();
			}
		} else {
			onBackPressed();
		}
	}
}
