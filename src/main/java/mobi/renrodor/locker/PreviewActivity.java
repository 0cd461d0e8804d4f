/*
 * Previews a navigation theme before the user applies it. The theme index arrives as an intent
 * extra. onCreate builds a MaterialDrawer and a mini drawer and hands both to a Crossfader, which
 * swaps the 200dp full slider and the 72dp mini slider over the main content. onResume repaints
 * the toolbar, title and content background from the stored index "pref_key_navi_preview_color",
 * where -1 and 0 map to the first set of resources and 1 to the second. Cancel returns to
 * MainActivity without saving, while Select first stores the theme index under
 * "pref_key_navi_enable_color". Drawer and crossfader state are saved together and restored
 * through withSavedInstance.
 */
package mobi.renrodor.locker;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.crossfader.Crossfader;
import com.mikepenz.crossfader.util.UIUtils;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.MiniDrawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.MaterializeBuilder;
import com.mikepenz.materialize.color.Material;

import mobi.renrodor.locker.common.Constants;
import mobi.renrodor.locker.util.CrossfadeWrapper;

import renrodor.mobi.apksource.common.DataUtils;

public class PreviewActivity extends AppCompatActivity {

    private static final String TAG = "PreviewActivity";

    /**
     * the header view for the MINI drawer
     */
    private AccountHeader headerResult = null;
    /**
     * the drawer view
     */
    private Drawer result = null;
    /**
     * the mini drawer which will be shown on left
     */
    private MiniDrawer miniResult = null;
    /**
     * the cross fader
     */
    private Crossfader crossFader;

    /**
     * Found in onCreate. onResume repaints its background on every resume.
     */
    Toolbar mToolbar;



    /**
     * Theme index taken from the launching intent. It is written to preferences only when Select
     * is tapped.
     */
    int mThemePosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Falls back to 0 when the intent has no Constants.THEME_POSITION extra.
        mThemePosition=getIntent().getIntExtra(Constants.THEME_POSITION,0);
        DataUtils.saveIntValue(this,"pref_key_app_lock_navi_curr_index",1);
        mToolbar = findViewById(R.id.toolbar);

        if (mToolbar != null) {
            // Handle Toolbar
            setSupportActionBar(mToolbar);
        }

        // Applies Materialize's window styling before the drawer views are built.
        new MaterializeBuilder(this).build();

        ProfileDrawerItem profile = new ProfileDrawerItem()
                .withName("Sample User")
                .withEmail("user@mail.example")
                .withIcon("https://avatars.example/u/1.png");
        ProfileDrawerItem profile2 = new ProfileDrawerItem()
                .withName("Second Sample").withEmail("second@mail.example")
                .withIcon(Uri.parse("https://avatars.example/u/2.png"));

        /**
         *  Create the header for the Mini-Drawer.
         */
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withHeaderBackground(new ColorDrawable(Material.Green._700.getAsColor()))
                .withSavedInstance(savedInstanceState)
                .build();

        /**
         * Now create the drawer
         */
        mBuilder=new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withSelectedItemByPosition(1)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_first).withIcon(R.drawable.ic_lock_disable_default).withIdentifier(1L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_second).withIcon(getNaviColor(1)).withIdentifier(2L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_third).withIcon(R.drawable.ic_setting_disable_default).withIdentifier(3L)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Returning true tells the drawer that the click is consumed, so the drawer
                    // does not run its own close handling after the click. In this preview a click
                    // leads to no navigation.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        return true;
                    }
                })
                .withSavedInstance(savedInstanceState)

        ;

        // buildView creates the drawer views without attaching them to the activity layout. This
        // lets the slider go to the Crossfader as its first pane instead.
        result = mBuilder.buildView();

        //此处此句，使用了crossfader库，使其  Slider可以切换到HeaderView
        miniResult = new MiniDrawer().withDrawer(result).withAccountHeader(headerResult);

        // Full drawer 200dp and mini drawer 72dp, converted as dp times density and truncated by
        // the cast. At density 2.0 this gives 400px and 144px.
        int firstWidth = (int) UIUtils.convertDpToPixel(200.0F, this);
        int secondWidth = (int) UIUtils.convertDpToPixel(72.0F, this);

        //create the `Crossfader` from the MiniDrawer build results
        crossFader = new Crossfader<>()
                .withContent(findViewById(R.id.main_content))
                .withFirst(result.getSlider(), firstWidth)
                .withSecond(miniResult.build(this), secondWidth)

                .withGmailStyleSwiping()
                .withSavedInstance(savedInstanceState)
                .build();

        //connect the mini drawer to the crossfader
        miniResult.withCrossFader(new CrossfadeWrapper(crossFader));
        // Draws the shadow on the left edge of the sliding pane that covers the drawer.
        crossFader.getCrossFadeSlidingPaneLayout().setShadowResourceLeft(R.drawable.material_drawer_shadow_left);


        // Cancel finishes this screen and opens MainActivity, leaving every preference unchanged.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.finish();
                Intent it = new Intent(PreviewActivity.this, MainActivity.class);
                PreviewActivity.this.startActivity(it);
            }
        });
        findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the previewed index under the enable key through the application context.
                // getNaviColor and the other getters read only the preview key.
                DataUtils.saveIntValue(LockApp.getContext(), "pref_key_navi_enable_color", mThemePosition);
                PreviewActivity.this.finish();
                Intent it = new Intent(PreviewActivity.this, MainActivity.class);
                PreviewActivity.this.startActivity(it);
            }
        });

    }

    /**
     * Picks a drawable from two inputs: the stored preview index chooses the set and the position
     * chooses the icon. Index -1 picks the default set, 0 picks the "_2" set and 1 picks the "_1"
     * set. Any other index or position keeps ic_lock_enable_default. For example, index 1 with
     * position 1 gives ic_customized_enable_1. onCreate calls this only with position 1, for the
     * second drawer item.
     */
    private int getNaviColor(int position) {
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_preview_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);

        int color = R.drawable.ic_lock_enable_default;
        if (enableIndex == -1) {
            if (position == 0) {
                color = R.drawable.ic_lock_enable_default;
            } else if (position == 1) {
                color = R.drawable.ic_customized_enable_default;
            } else if (position == 2) {
                color = R.drawable.ic_setting_enable_default;
            } else if (position == 3) {
                color = R.drawable.ic_gift_enable_default;
            }
        } else if (enableIndex == 0) {
            if (position == 0) {
                color = R.drawable.ic_lock_enable_2;
            } else if (position == 1) {
                color = R.drawable.ic_customized_enable_2;
            } else if (position == 2) {
                color = R.drawable.ic_setting_enable_2;
            } else if (position == 3) {
                color = R.drawable.ic_gift_enable_2;
            }
        } else if (enableIndex == 1) {
            if (position == 0) {
                color = R.drawable.ic_lock_enable_1;
            } else if (position == 1) {
                color = R.drawable.ic_customized_enable_1;
            } else if (position == 2) {
                color = R.drawable.ic_setting_enable_1;
            } else if (position == 3) {
                color = R.drawable.ic_gift_enable_1;
            }
        }
        return color;


    }

    /**
     * Each call adds to the bundle returned by the previous one. The drawer writes into outState,
     * the crossfader adds to that result, and the combined bundle goes to super. onCreate restores
     * both through withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result.saveInstanceState(outState);
        //add the values which need to be saved from the crossFader to the bundle
        bundle = crossFader.saveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    DrawerBuilder mBuilder;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Back closes an open drawer first. Only a second press, once the drawer is closed, finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        //close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The RequiresApi annotation is needed because View.setBackground exists from API 16. Colors
     * are re-read on every resume, so a preference changed while the screen was hidden shows up on
     * return.
     */
    @Override
    @RequiresApi(api = 16)
    protected void onResume() {
        super.onResume();
        mToolbar.setBackground(ContextCompat.getDrawable(this, getToolbarBgColor()));
        TextView title=findViewById(R.id.preview_title);
        title.setTextColor(ContextCompat.getColor(this,getMiddleBgColor()));
        title.setText(getPatternPointLabel());

        findViewById(R.id.main_content).setBackground(ContextCompat.getDrawable(this,getPatternBgColor()));


    }
    /**
     * Index -1 and 0 both give right_theme_bg_1, and 1 gives right_theme_bg_2. Any other value
     * keeps the right_theme_bg_1 initial value.
     */
    private int getPatternBgColor(){
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_preview_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);

        int color = R.color.right_theme_bg_1;
        if (enableIndex == -1) {
            color = R.color.right_theme_bg_1;

        } else if (enableIndex == 0) {
            color = R.color.right_theme_bg_1;

        } else if (enableIndex == 1) {

            color = R.color.right_theme_bg_2;
        }
        return color;
    }
    /**
     * Same mapping as getPatternBgColor, over the left_theme_bg colors used for the toolbar.
     */
    private int getToolbarBgColor() {
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_preview_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);

        int color = R.color.left_theme_bg_1;
        if (enableIndex == -1) {
            color = R.color.left_theme_bg_1;

        } else if (enableIndex == 0) {
            color = R.color.left_theme_bg_1;

        } else if (enableIndex == 1) {

            color = R.color.left_theme_bg_2;
        }
           return color;
    }

    /**
     * Same mapping again over the middle_theme_bg colors, used for the title text.
     */
    private int getMiddleBgColor() {
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_preview_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);

        int color = R.color.middle_theme_bg_1;
        if (enableIndex == -1) {
            color = R.color.middle_theme_bg_1;

        } else if (enableIndex == 0) {
            color = R.color.middle_theme_bg_1;

        } else if (enableIndex == 1) {

            color = R.color.middle_theme_bg_2;
        }
        return color;
    }
    /**
     * Index -1 and 0 give default_label and 1 gives diamond. Any other value, such as 5, keeps the
     * initial diamond label.
     */
    private String getPatternPointLabel() {
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_preview_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);

        String label = getString(R.string.diamond);
        if (enableIndex == -1) {
            label = getString(R.string.default_label);

        } else if (enableIndex == 0) {
            label = getString(R.string.default_label);

        } else if (enableIndex == 1) {

            label = getString(R.string.diamond);
        }
        return label;
    }
}
