/*
 * Shows a side menu that marks the current section and lets the user jump to the newsfeed or
 * selection screen, log out, or clear the saved newsfeed page. onCreate reads a MenuIlluminator
 * extra to pick the highlighted entry, binds views through ButterKnife and routes the container
 * clicks to onClick. Choosing a section starts MainActivity with the matching ViewType and
 * finishes the menu. Logout clears the shared User and signs out. Whether or not sign-out
 * succeeds, it then broadcasts ACTION_LOGOUT and returns to the splash screen. The playlist
 * service is started and bound in onCreate and released in onStop.
 */
package com.eltavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.api.AccountAPI;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.model.User;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;

public class MenuActivity extends Activity implements View.OnClickListener {

    View rootView;
    /**
     * Set when the connection reports the service as connected; null until then.
     */
    PlayListService playListService;

    public enum MenuIlluminator {
        FAVORITE,
        NEWS
    }

    @Bind(R.id.menu_favorite_illuminator)
    View favoriteIlluminator;
    @Bind(R.id.menu_news_illuminator)
    View newsIlluminator;

    @Bind(R.id.menu_news_container)
    RelativeLayout newsContainer;
    @Bind(R.id.menu_favorite_container)
    RelativeLayout favoriteContainer;
    @Bind(R.id.menu_logout_container)
    RelativeLayout logoutContainer;
    @Bind(R.id.menu_logout_illuminator)
    View logoutIlluminator;

    @Bind(R.id.menu_return)
    RelativeLayout hideMenu;

    @Bind(R.id.reset_news_button)
    Button resetNewsButton;

    public PlayListServiceConnection playListConnection = new PlayListServiceConnection() {
        @Override
        public void onServiceConnected(PlayListService playListService) {
            super.onServiceConnected(playListService);
            MenuActivity.this.playListService = playListService;
        }
    };

    /**
     * Toggles only the news and favourite markers. Any value other than NEWS, including a missing
     * extra read as null, shows the favourite marker.
     */
    private void updateIlluminator(MenuIlluminator illuminatorType) {
        if (illuminatorType == MenuIlluminator.NEWS) {
            favoriteIlluminator.setVisibility(View.INVISIBLE);
            newsIlluminator.setVisibility(View.VISIBLE);
        } else {
            newsIlluminator.setVisibility(View.INVISIBLE);
            favoriteIlluminator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies local receivers first. It then starts the splash screen with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing splash instance in the
     * task, and finishes the menu.
     */
    public final void logout() {
        Intent intent = new Intent("ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(intent);
        intent = new Intent(MenuActivity.this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The menu leaves with the reverse of the slide it used on opening in onCreate.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.menu_return:
                onBackPressed();
                break;

            case R.id.menu_news_container:
                intent = new Intent(MenuActivity.this, MainActivity.class);
                intent.putExtra("type", MainActivity.ViewType.NEWSFEED);
                // The transition is set right after startActivity and finish, or it is ignored.
                // The menu is finished so it does not stay under the new MainActivity.
                updateIlluminator(MenuIlluminator.NEWS);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.menu_favorite_container:
                intent = new Intent(MenuActivity.this, MainActivity.class);
                intent.putExtra("type", MainActivity.ViewType.SELECTION);
                updateIlluminator(MenuIlluminator.FAVORITE);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.menu_logout_container:

                // The shared User is cleared before the sign-out request, so local profile data is
                // gone whatever the request returns.
                User user = User.getInstance();
                user.reset();

                // Forget profile info
                user.uuid = null;
                user.mainProfileUuid = null;
                user.email = null;

                // Both outcomes end in logout(), so a failed sign-out still takes the user to the
                // splash screen.
                Promise logoutPromise = AccountAPI.signOut();
                logoutPromise.then(new PromiseAction() {
                    @Override
                    public void call(Object response) {
                        logout();
                    }
                }).fail(new PromiseAction() {
                    @Override
                    public void call(Object exception) {
                        new StringBuilder("Logout error: ").append(((Exception) exception).toString());
                        logout();
                    }
                });

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setContentView(R.layout.menu_activity);
        rootView = this.getWindow().getDecorView().getRootView();
        // The two markers are looked up directly because updateIlluminator runs before
        // ButterKnife.bind has set these fields.
        newsIlluminator = rootView.findViewById(R.id.menu_news_illuminator);
        favoriteIlluminator = rootView.findViewById(R.id.menu_favorite_illuminator);

        final Intent intent = getIntent();
        MenuIlluminator illuminatorType = (MenuIlluminator) intent.getSerializableExtra("type");
        updateIlluminator(illuminatorType);

        // Binding also attaches the debounced click listener for the reset button.
        ButterKnife.bind(this);

        PlayListService.startAndBind(this, playListConnection);

        // The containers are handled by onClick rather than @OnClick, so their listeners are set
        // by hand after binding.
        newsContainer.setOnClickListener(this);
        favoriteContainer.setOnClickListener(this);
        logoutContainer.setOnClickListener(this);
        hideMenu.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with startAndBind in onCreate.
        PlayListService.stopAndUnbind(this, playListConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the stored newsfeed last page to null in the preference store. The binder's click
     * listener calls this when the reset button is tapped.
     */
    @OnClick(R.id.reset_news_button)
    protected void onNewsResetClicked() {
        final PreferenceDatabase preferenceDatabase = PreferenceDatabase.getInstance(this);
        preferenceDatabase.setNewsfeedLastPage(null);
    }

}
