/*
 * Shows a static open-source licenses screen. onCreate hides the action bar, inflates the licenses
 * layout, sets a title and one body text view, and renders the license text as HTML so its line
 * breaks survive. It keeps no state beyond its views and typefaces.
 */
package com.cysavio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class LicensesActivity extends Activity{

	TextView mainTitle, mainPar1;
	Typeface RobotoLight;
	Typeface RobotoMedium;
	Typeface RobotoRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No Title bar
		this.getWindow().requestFeature(android.view.Window.FEATURE_ACTION_BAR);
		// The action bar requested above must precede setContentView; it is hidden at once.
		getActionBar().hide();
		setContentView(R.layout.licenses);

		RobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.otf");
		RobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.otf");

		// The licenses layout must define views with these guidelines ids, or findViewById returns
		// null and setText throws.
		mainTitle = (TextView) findViewById(R.id.guidelines_maintitle);
		mainPar1 = (TextView) findViewById(R.id.guidelines_mainpar1);
		
		mainTitle.setText("Open-source Licenses");
		mainTitle.setTypeface(RobotoMedium);
		mainPar1.setTypeface(RobotoLight);
		// HTML collapses newlines into spaces, so each \n is replaced with <br> before parsing;
		// for example "a\n\nb" becomes "a<br><br>b" and keeps its blank line.
		Spanned text = Html.fromHtml(("Cysavio for Android is built using open source softwares and libraries:\n\n" +
				"- Volley" +
				"\n- Facebook SDK for Android" +
				"\n- Twitter SDK for Android" +
				"\n- Apache Commons Lang" +
				"\n- Apache Commons IO" +
				"\n- AndroidEasingFunctions" +
				"\n- NineOldAndroid" +
				"\n- Universal Image Loader" +
				"\n\nLicensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License.You may optain a copy of the License at" +
				"\n\nhttp://www.apache.org/licenses/LICENSE-2.0.html." +
				"\n\nAndroidViewAnimations" +
				"\n\nLicensed under the MIT License" +
				"\n\nAndroid Code" +
				"\n\nCopyright 2012 The Android Open Source Project. This product includes software developed as part of The Android Open Source Project (http://source.android.com)" +
				"\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." +
				"\nSee the License for the specific language governing permissions and limitations under the License.\n").replace("\n", "<br>"));
		mainPar1.setText(text);
		

	}        
}
