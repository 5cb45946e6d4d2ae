/*
 * Builds and runs the main menu on two scene2d stages. onload queues the textures, atlases and
 * skins the menu needs, show builds the main stage from nested tables and positioned actors, and
 * render updates and draws both stages each frame. The main stage holds the settings group, the
 * purchase, share, leaderboard and rating buttons, the logo and the play button, while the dialog
 * stage holds only a hidden exit confirmation. Input goes to one stage at a time, and
 * toggleExitDialog switches it together with the dialog's visibility. render and hide use objects
 * that show creates, so show must run first.
 */
package org.norreria.core.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import org.norreria.core.MainGame;
import org.norreria.core.entities.CollapseButton;
import org.norreria.core.others.Markets;
import org.norreria.core.social.SocialMessage;
import org.norreria.core.social.SocialNetwork;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.Navigator;
import org.norreria.core.system.Scaler;
import org.norreria.core.system.SoundManager;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener;
import org.norreria.libs.config.Assets;
import org.norreria.libs.language.LanguagesManager;

/**
 * Clase que representa la pantalla del menu principal del juego
 */
public class MainMenuScreen extends AbstractScreen {

    /**
     * Main menu stage, which receives input unless the exit dialog is open.
     */
    private Stage stage;
    /**
     * Second stage drawn over the main one that holds only the exit dialog; createExitDialog
     * builds it on the main stage's viewport and batch.
     */
    private Stage dialogStage;
    /**
     * Exit confirmation whose visibility is the flag that render, the play button and
     * toggleExitDialog all test.
     */
    private Dialog exitDialog;
    /**
     * Font generated for the exit label; this screen owns it and disposes it in hide.
     */
    private BitmapFont exitFont;

    /**
     * Sets only the screen type; no game reference is passed to the base class here.
     */
    public MainMenuScreen() {
        screenType = Navigator.SCREENS.MAIN;
    }

    public MainMenuScreen(MainGame game) {
        super(game, Navigator.SCREENS.MAIN);
    }

    @Override
    public void onload() {
        // Loads the sounds and applies the stored _sound setting, which defaults to on, then
        // builds the default skin once per game and queues the menu's assets; show reads these
        // from game.manager, so they must have finished loading by then.
        super.onload();
        SoundManager.getInstance().load(game.manager);
        SoundManager.getInstance().setSoundEnabled(DatabaseGame.getInstance().findValueBool("_sound", true));
        if(game.defaultSkin == null) {
            game.defaultSkin = new Skin();
            // The opaque region is added before load so styles in the JSON can refer to it by
            // name; createExitDialog later uses it as the dimmed backdrop behind the dialog.
            game.defaultSkin.add("opaque", new TextureRegion(new Texture("gfx/background/transpBlack75.png")));
            game.defaultSkin.load(Gdx.files.internal("ui/skin.json"));
        }
        loadAsset("gfx/menu/buttons.txt", TextureAtlas.class, false);
        loadAsset("gfx/dialog/popupBuyCoins.png", Texture.class, false);
        loadAsset(Assets.BACKGROUND_MAIN, Texture.class);
        loadAsset("gfx/background/logo.png", Texture.class);
        loadAsset("gfx/background/speechBubble.png", Texture.class);
        loadAsset("gfx/menu/loading.txt", TextureAtlas.class, false);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // While the exit dialog is shown, the menu's actions stop updating, but the menu is still
        // drawn behind the dialog.
        if(!exitDialog.isVisible()) {
            stage.act();
        }
        stage.draw();
        // The dialog stage is acted and drawn last so it always lies on top of the menu.
        dialogStage.act();
        dialogStage.draw();
    }

    @Override
    public void show() {
        // The buttons skin is built once and cached on the game; it reads the buttons atlas queued
        // in onload, and the manager lookup fails if that atlas is not loaded yet.
        if(game.buttonsSkin == null) {
            game.buttonsSkin = new Skin(Gdx.files.internal("ui/buttons.json"), game.manager.get("gfx/menu/buttons.txt", TextureAtlas.class));
        }
        stage = new Stage(getViewport(), game.batch);
        Gdx.input.setInputProcessor(stage);
        Table table = new Table();
        table.setWidth(stage.getWidth());
        table.setFillParent(true);
        table.top();
        table.setDebug(false);
        table.setBackground(new SpriteDrawable(new Sprite(game.manager.get(Assets.BACKGROUND_MAIN, Texture.class))));

        final CollapseButton settingsBtn = new CollapseButton();
        settingsBtn.align(Align.left);
        Button settingsMainBtn = new Button(game.buttonsSkin.get("settings", Button.ButtonStyle.class));
        Scaler.applyScale(settingsMainBtn);
        // The button's default listeners are removed so that the handler alone decides what a
        // click does; the sound, vibrate, share, leaderboard and restore buttons follow the same
        // pattern.
        settingsMainBtn.clearListeners();
        settingsMainBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stopped events are ignored; otherwise the settings group collapses or expands,
                // with a click sound and a vibration.
                if(!event.isStopped()) {
                    settingsBtn.collapse();
                    SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                    game.feedbackResolver.playBuzz();
                }
            }
        });
        settingsBtn.addMainButton(settingsMainBtn);

        final Button soundBtn = new Button(game.buttonsSkin.get("sound", Button.ButtonStyle.class));
        Scaler.applyScale(soundBtn);
        soundBtn.clearListeners();
        soundBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!event.isStopped()) {
                    // A checked sound button means muted, and because the default toggling
                    // listener is gone, the handler flips the state itself and passes the old
                    // state as the new enabled value. With sound on, the button is unchecked, so a
                    // click checks it, disables sound and stops everything playing; a second click
                    // enables sound again and restarts the menu music.
                    boolean checked = soundBtn.isChecked();
                    soundBtn.setChecked(!checked);
                    SoundManager.getInstance().setSoundEnabled(checked);
                    if(SoundManager.getInstance().isSoundEnabled()) {
                        SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                        SoundManager.getInstance().playMenuMusic();
                    } else {
                        SoundManager.getInstance().stopAllSounds();
                    }

                }
            }
        });
        // The initial state is the stored _sound value inverted, because checked means muted.
        soundBtn.setChecked(!DatabaseGame.getInstance().findValueBool("_sound", true));
        settingsBtn.addButton(soundBtn);
        // The vibrate button is added only when the device reports that feedback is available.
        if(game.feedbackResolver.isFeedbackAvailable()) {
            final Button vibrateBtn = new Button(game.buttonsSkin.get("vibrate", Button.ButtonStyle.class));
            Scaler.applyScale(vibrateBtn);
            vibrateBtn.clearListeners();
            vibrateBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(event.isStopped()) return;
                    // Uses the same inverted scheme as the sound button, but also stores the new
                    // value under _vibrate, and a buzz confirms that vibration was just turned on.
                    boolean checked = vibrateBtn.isChecked();
                    vibrateBtn.setChecked(!checked);
                    game.feedbackResolver.setFeedbackEnabled(checked);
                    DatabaseGame.getInstance().updateOrInsert("_vibrate", checked);
                    SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                    if(checked) game.feedbackResolver.playBuzz();
                }
            });
            vibrateBtn.setChecked(!DatabaseGame.getInstance().findValueBool("_vibrate", true));
            settingsBtn.addButton(vibrateBtn);
        }
        settingsBtn.resort();
        // Packed after every child button is added, so its preferred size includes all of them.
        settingsBtn.pack();

        Table contentTable = new Table();
        // The content row puts the settings group at the top left and, when it is offered, the
        // remove-ads button at the top right.
        contentTable.pad(Scaler.applyScale(10)).defaults().fillX();
        contentTable.setPosition(0,0);
        contentTable.row().fillX().expand(true,true);
        contentTable.add(settingsBtn).fill(false).padLeft(Scaler.applyScale(10)).left().top();

        // The remove-ads button appears only when purchases are possible and the flag stored under
        // this key is still false; a successful purchase sets the flag, so the button stays hidden
        // on later visits.
        if(game.requestHandler.isPurchaseAvailable() &&
                !DatabaseGame.getInstance().findValueBool("cd820beefd480c31c383d8c69e3fe8da", false)) {
            final Button removeAdsBtn = new Button(game.buttonsSkin, "remove_ads");
            Scaler.applyScale(removeAdsBtn);
            removeAdsBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.actionResolver.purchaseAdFree(new ISkuPurchaseListener() {
                        @Override
                        public void finish(PurchaseStatus status, String err) {
                            // Both a new purchase and one reported as already bought unlock the
                            // ad-free state; the button is hidden and disabled so it cannot start
                            // a second purchase.
                            if(status.equals(PurchaseStatus.SUCCESS) || status.equals(PurchaseStatus.ALREADY_BOUGHT)) {
                                DatabaseGame.getInstance().updateOrInsert("cd820beefd480c31c383d8c69e3fe8da", true);
                                removeAdsBtn.setVisible(false);
                                removeAdsBtn.setDisabled(true);
                            } else {
                                // A missing error text is replaced with one that names the status,
                                // so the logged message is never null.
                                if(err == null) {
                                    err = "An unhandled error occurred with status: "+status.toString();
                                }
                                Gdx.app.log("ERROR", err);
                                Gdx.app.debug("ERROR", err);
                            }
                            // Every outcome, whether success or failure, is sent as an analytics
                            // event labelled with the status.
                            game.actionResolver.getGAI().trackEvent("IAP", status.toString(), "", 1L);
                        }
                    });
                }
            });
            contentTable.add(removeAdsBtn).fill(false).right().top();
        }

        table.row().fillX().expand(true,true);
        table.add(contentTable).fill(true).expand(true, false).pad(Scaler.applyScale(10)).center().top();

        settingsBtn.resort();

        stage.addActor(table);

        // The second full-screen table anchors the more-games, rate, share, leaderboard and
        // restore buttons to the bottom of the screen.
        Table bottomTable = new Table();
        bottomTable.setWidth(stage.getWidth());
        bottomTable.setFillParent(true);
        bottomTable.bottom();
        bottomTable.setDebug(false);

        // The more-games button needs the config flag and is added only when the app is not
        // running on Android.
        if(game.config.showOtherGamesAd &&
                Gdx.app.getType() != Application.ApplicationType.Android) {
            Button moreGamesBtn = new Button(game.buttonsSkin, "moreGames");
            Scaler.applyScale(moreGamesBtn);
            moreGamesBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The localized URL key starts as the generic one and is replaced per
                    // platform, and on Android per market; the text stored under the chosen key is
                    // the address that gets opened.
                    String teamUrl = "team_url";
                    if(Gdx.app.getType() == Application.ApplicationType.Android) {
                        teamUrl = game.internalConfig.market.equals(Markets.GOOGLE) ?
                                "google_play_team_url" : "slideme_team_url";
                    } else if(Gdx.app.getType() == Application.ApplicationType.iOS){
                        teamUrl = "ios_team_url";
                    }
                    game.actionResolver.openUrl(
                            LanguagesManager.getInstance().get(teamUrl));
                }
            });
            bottomTable.row().fill().expand(true, false);
            bottomTable.add(moreGamesBtn).fill(false).expand(false, false).align(Align.left).top().
                    padBottom(Scaler.applyScale(15)).padLeft(Scaler.applyScale(15));
        }
        if(game.config.showRateMeButton) {
            Button rateBtn = new Button(game.buttonsSkin.get("rate", Button.ButtonStyle.class));
            Scaler.applyScale(rateBtn);
            rateBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.actionResolver.showRateItDialog();
                }
            });
            bottomTable.row().fill().expand(true, false);
            // The rate button gets its own row, with a bottom padding of 100 scaled units against
            // 15 for the more-games row.
            bottomTable.add(rateBtn).fill(false).expand(false, false).align(Align.left).top().
                    padBottom(Scaler.applyScale(100)).padLeft(Scaler.applyScale(15));
        }
        Button facebookBtn = new Button(game.buttonsSkin.get("facebook", Button.ButtonStyle.class));
        Scaler.applyScale(facebookBtn);
        facebookBtn.clearListeners();
        facebookBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.actionResolver.publishMessage(SocialNetwork.FACEBOOK, SocialMessage.SHARE_APP, "");
            }
        });
        bottomTable.row().fillX().expand(true,true);

        // Groups the share button and, when leaderboards exist, a leaderboard button in one row
        // aligned to the bottom left; the table is sized to the whole stage before it is added.
        Table leaderboardTable = new Table();
        leaderboardTable.pad(0).defaults().fill(false);
        leaderboardTable.setSize(stage.getWidth(), stage.getHeight());
        leaderboardTable.row().fill().expand(true,true);
        leaderboardTable.add(facebookBtn).fill(false).expand(false, false).align(Align.left).bottom();
        leaderboardTable.setDebug(false);
        if(game.actionResolver.isLeaderboardsAvailable()) {
            // The style key for the leaderboard button depends on the platform: one key for
            // Android and the other for every other platform.
            Button googlePlusBtn = new Button( game.buttonsSkin.get(
                    (Gdx.app.getType() == Application.ApplicationType.Android ?
                            "google_plus" : "gameCenter"),
                    Button.ButtonStyle.class));
            Scaler.applyScale(googlePlusBtn);
            googlePlusBtn.clearListeners();
            googlePlusBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.actionResolver.showLeaderboards();
                }
            });
            leaderboardTable.add(googlePlusBtn).fill(false)
                    .expand(false, false).
                    pad(0, Scaler.applyScale(20), 0, 0).
                    align(Align.left).bottom();
        }
        bottomTable.add(leaderboardTable).fill(false).expand(true, false).align(Align.left)
                .pad(Scaler.applyScale(20)).bottom();

        // Restore purchases is offered only off Android; the button hides itself once the restore
        // callback runs.
        if(Gdx.app.getType() != Application.ApplicationType.Android) {
            final Button restoreIAPBtn = new Button(game.buttonsSkin,
                    "restore_purchases");
            Scaler.applyScale(restoreIAPBtn);
            restoreIAPBtn.clearListeners();
            restoreIAPBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(event.isStopped()) return;
                    game.actionResolver.restorePurchases(new Runnable() {
                        @Override
                        public void run() {
                            restoreIAPBtn.setVisible(false);
                        }
                    });
                }
            });
            bottomTable.add(restoreIAPBtn).fill(false).expand(true, false).align(Align.right)
                    .pad(Scaler.applyScale(20)).bottom();
        }
        bottomTable.setFillParent(true);
        stage.addActor(bottomTable);

        // Must come after the main stage exists, because the dialog takes its batch and sizes
        // itself from the stage's dimensions.
        createExitDialog();

        Image image = new Image(game.manager.get("gfx/background/logo.png", Texture.class));
        Scaler.applyScale(image);
        // The x value centres the logo horizontally, and the y value leaves a scaled 150 gap above
        // it: with a stage height of 1280, a logo height of 200 and applyScale(150) giving 150, y
        // is 1280 - 350 = 930.
        image.setPosition(
                stage.getWidth()/2 - image.getWidth()/2,
                stage.getHeight() - (image.getHeight() + Scaler.applyScale(150)));

        stage.addActor(image);

        Button playBtn = new Button(game.buttonsSkin.get("play", Button.ButtonStyle.class));
        Scaler.applyScale(playBtn);
        playBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while the exit dialog is up or when the event was cancelled;
                // otherwise a click sound and buzz play and next() leaves the menu.
                if(!exitDialog.isVisible() && !event.isCancelled()) {
                    SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                    game.feedbackResolver.playBuzz();
                    next();
                }
            }
        });
        // The play button is centred on the stage and then moved down by a scaled 150 units.
        playBtn.setPosition(stage.getWidth()/2, stage.getHeight()/2, Align.center);
        playBtn.moveBy(0, Scaler.applyScale(-150));

        stage.addActor(playBtn);

        SoundManager.getInstance().playMenuMusic();

        game.actionResolver.getGAI().trackPageView("Main Menu");
    }

    @Override
    public void hide() {
        super.hide();
        // Releases the font generated in createExitDialog; a later show creates a new one.
        exitFont.dispose();

        // An IllegalArgumentException during disposal is logged instead of propagating; if
        // stage.dispose throws, dialogStage is left undisposed.
        try {
            stage.dispose();
            dialogStage.dispose();
        } catch(IllegalArgumentException e) {
            Gdx.app.error("ERROR", e.getMessage());
        }
    }

    private void createExitDialog() {
        // Sharing the viewport and batch keeps the dialog in the same coordinate space as the menu
        // and uses one sprite batch for both.
        dialogStage = new Stage(getViewport(), stage.getBatch());
        // Skin.get returns the skin's own style instance, so the backgrounds set below remain on
        // the default window style for anything else that uses it.
        Window.WindowStyle windowStyle = game.defaultSkin.get("default", Window.WindowStyle.class);
        Sprite sprite = new Sprite(game.defaultSkin.get("opaque", TextureRegion.class));
        windowStyle.stageBackground = new SpriteDrawable(sprite);
        windowStyle.background = new SpriteDrawable(new Sprite(game.manager.get("gfx/background/speechBubble.png", Texture.class)));
        exitDialog = new Dialog("", windowStyle);
        exitDialog.setMovable(false);
        exitDialog.setSize(Scaler.applyScale(stage.getWidth() - 200),stage.getHeight()/2);
        exitDialog.pad(Scaler.applyScale(20));
        exitDialog.setPosition(stage.getWidth()/2, stage.getHeight()/2, Align.center);
        exitDialog.setDebug(false);

        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The font is generated at 55 pixels and the label draws it at 0.8 scale, which gives
        // about 44 pixels before applyScale adjusts the label.
        parameter.size = 55;
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = exitFont = game.fontGenerator.generateFont(parameter);
        style.fontColor = game.defaultSkin.get("dialog", Color.class);

        // The question text comes from the language manager, so it follows the current language.
        Label label = new Label(LanguagesManager.getInstance().get("dialog_exit_game"), style);
        label.setFontScale(0.8f);

        Scaler.applyScale(label);

        exitDialog.getContentTable().row().fill().expand(true,true).pad(Scaler.applyScale(20));
        exitDialog.getContentTable().add(label).fill(false).expand(true, false).align(Align.center).top();

        Button acceptBtn = new Button(game.buttonsSkin.get("dialog_accept", Button.ButtonStyle.class));
        Scaler.applyScale(acceptBtn);
        // Accept shuts the application down, while close only hides the dialog again through the
        // same toggle the back button uses.
        acceptBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                exitApp();
            }
        });

        Button closeBtn = new Button(game.buttonsSkin.get("dialog_close",Button.ButtonStyle.class));
        Scaler.applyScale(closeBtn);
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggleExitDialog();
            }
        });

        exitDialog.getButtonTable().row().fill().expand(true,true);
        // The accept and close buttons share a row, pushed apart by their opposite alignments and
        // 35-unit inner paddings.
        exitDialog.getButtonTable().add(acceptBtn).fill(false).expand(true, false).align(Align.left)
                .top().padRight(Scaler.applyScale(35)).padBottom(Scaler.applyScale(50));
        exitDialog.getButtonTable().add(closeBtn).fill(false).expand(true, false).align(Align.right)
                .top().padLeft(Scaler.applyScale(35)).padBottom(Scaler.applyScale(50));
        dialogStage.addActor(exitDialog);
        // The dialog starts hidden, so the first back press opens it.
        exitDialog.setVisible(false);
    }

    /**
     * Switches the input processor together with visibility, so only the stage in front receives
     * touches; without the switch, the menu buttons would stay clickable behind the dialog.
     */
    private void toggleExitDialog() {
        if(exitDialog.isVisible()) {
            Gdx.input.setInputProcessor(stage);
            exitDialog.setVisible(false);
        } else {
            Gdx.input.setInputProcessor(dialogStage);
            exitDialog.setVisible(true);
        }
    }

    /**
     * Disposes the sound manager, the database and the asset manager before asking the application
     * to exit, so no game asset can be used after this call.
     */
    private void exitApp() {
        SoundManager.getInstance().dispose();
        DatabaseGame.getInstance().dispose();
        game.manager.dispose();
        Gdx.app.exit();
    }

    /**
     * The back button opens the exit dialog, and a second press closes it.
     */
    @Override
    public void onBackButtonPressed() {
        toggleExitDialog();
    }
}
