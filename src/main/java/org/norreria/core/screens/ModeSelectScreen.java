/*
 * Shows the screen where the player picks a control mode (accelerometer or touch) and picks or
 * buys one of three bulls, with the coin balance in the top-right corner. onload queues the
 * textures and atlases, and show then takes them from game.manager to build the stage. show also
 * restores earlier choices from the DatabaseGame keys "@m" (control), "@bus" (selected bull) and
 * "@bu_<i>" (unlock flags), and clicks write them back through setMode and selectBull. The screen
 * registers with BalanceManager in show and unregisters in hide, so coinLabel follows balance
 * changes only while the screen is shown. Buying a bull without enough coins opens a window that
 * can start an in-app coin purchase.
 */
package org.norreria.core.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.norreria.core.MainGame;
import org.norreria.core.entities.ShopButton;
import org.norreria.core.interfaces.IBalanceListener;
import org.norreria.core.interfaces.IShopButtonClickListener;
import org.norreria.core.settings.PlayerBase;
import org.norreria.core.settings.PlayerFactory;
import org.norreria.core.social.SocialMessage;
import org.norreria.core.social.SocialNetwork;
import org.norreria.core.system.BalanceManager;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.InternalConfig;
import org.norreria.core.system.Navigator;
import org.norreria.core.system.Scaler;
import org.norreria.core.system.SoundManager;
import org.norreria.core.windows.NoEnoughCoinsWindow;
import org.norreria.core.windows.PlayerUnlockedWindow;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener;
import org.norreria.libs.config.Assets;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.language.LanguagesManager;

/**
 * Acts as the balance listener that updates coinLabel, and as the click listener that each
 * ShopButton receives in show.
 */
public class ModeSelectScreen extends AbstractScreen implements IBalanceListener, IShopButtonClickListener {

    /**
     * Index 0 holds the accelerometer button and index 1 the touch button; setMode depends on this
     * order.
     */
    private Button[] optionButtons;
    /**
     * Generated in show at size 55 and shared by the screen's labels and both popup windows;
     * released in hide.
     */
    private BitmapFont font;
    private TextureRegion backgroundTexture;
    private Label coinLabel;
    /**
     * Indexed by bull id 0..2, so clicked and selectBull use the id directly as the array index.
     */
    private ShopButton[] shopButtons;

    public ModeSelectScreen() {
        this.screenType = Navigator.SCREENS.CONTROL_SELECTION;
    }

    public ModeSelectScreen(MainGame _game) {
        super(_game, Navigator.SCREENS.CONTROL_SELECTION);
    }

    @Override
    public void render(float delta) {
        // The background is drawn with the batch before stage.draw, so the stage actors appear on
        // top of it.
        super.render(delta);
        game.batch.begin();
        game.batch.draw(backgroundTexture, 0, 0, GameConfig.CAMERA_WIDTH, GameConfig.CAMERA_HEIGHT);
        game.batch.end();

        // The no-argument act advances actors by the frame's graphics delta time.
        stage.act();
        stage.draw();
    }

    @Override
    public void onload() {
        // Only queues the assets; show reads them with game.manager.get, so they must have
        // finished loading by the time show runs.
        super.onload();
        loadAsset(Assets.BACKGROUND_SHOP, Texture.class);
        loadAsset("gfx/menu/buttons.txt", TextureAtlas.class, false);
        loadAsset("gfx/shop/shop.txt", TextureAtlas.class);
        loadAsset("gfx/shop/coin.png", Texture.class);
        loadAsset("gfx/dialog/popupBuyCoins.png", Texture.class);
    }

    @Override
    public void show() {
        stage = new Stage(getViewport(), game.batch);
        Gdx.input.setInputProcessor(stage);
        TextureAtlas atlas = game.manager.get("gfx/shop/shop.txt", TextureAtlas.class);
        Skin uiSkin = new Skin(Gdx.files.internal("ui/shop.json"), atlas);
        game.defaultSkin.add("gameover_bg", new TextureRegion(game.manager.get(Assets.BACKGROUND_SHOP, Texture.class)));

        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 55;

        font = game.fontGenerator.generateFont(fontParameter);

        backgroundTexture = game.defaultSkin.get("gameover_bg", TextureRegion.class);

        Image coinIco = new Image(new TextureRegion(game.manager.get("gfx/shop/coin.png", Texture.class)));
        coinIco.setName("ico_coin");
        coinLabel = new Label("000000", game.defaultSkin, "hud");
        coinLabel.setAlignment(Align.right);
        coinLabel.setFontScale(0.8f);
        Scaler.applyScale(coinLabel);
        // Places the icon near the top-right corner; for a 40x40 icon this gives x = CAMERA_WIDTH
        // - 30 - 45 = CAMERA_WIDTH - 75 and y = CAMERA_HEIGHT - 55.
        coinIco.setPosition(GameConfig.CAMERA_WIDTH - (coinIco.getWidth() / 2f + 10) - (coinIco.getWidth() + 5), GameConfig.CAMERA_HEIGHT - (coinIco.getHeight() + 15));
        // The right-aligned label ends 10 px left of the icon; y = iconY - (labelH/2 - iconH/2)
        // lines up their centres, so a 60-high label beside a 40-high icon sits 10 px lower.
        coinLabel.setPosition(coinIco.getX() - (coinLabel.getWidth() + 10), coinIco.getY() - (coinLabel.getHeight() / 2f - coinIco.getHeight() / 2f));

        stage.addActor(coinIco);
        stage.addActor(coinLabel);

        Label label = new Label(LanguagesManager.getInstance().get("controls"), game.defaultSkin.get("bubble_title", Label.LabelStyle.class));
        label.setAlignment(Align.center);
        Scaler.applyScale(label);
        label.setPosition(GameConfig.CAMERA_WIDTH / 2f - label.getWidth() / 2f, GameConfig.CAMERA_HEIGHT - (label.getHeight() + 10));

        stage.addActor(label);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = game.defaultSkin.get("mode_select", Color.class);

        Label modeSelect = new Label(LanguagesManager.getInstance().get("mode_selection_title"), labelStyle);
        modeSelect.setAlignment(Align.center);
        modeSelect.pack();

        Scaler.applyScale(modeSelect);
        modeSelect.setPosition(GameConfig.CAMERA_WIDTH / 2f - modeSelect.getWidth() / 2f, label.getY() - (modeSelect.getHeight() + 5f));
        stage.addActor(modeSelect);

        optionButtons = new Button[2];
        Button accelerometer = new Button(game.buttonsSkin.get("control_accelerometer", Button.ButtonStyle.class));
        Scaler.applyScale(accelerometer);
        // Removing the listeners the Button adds for itself stops a click from toggling the
        // checked state, so only setMode changes which option is checked.
        accelerometer.clearListeners();
        accelerometer.setName("control_accelerometer");
        accelerometer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setMode(InternalConfig.CONTROL_OPTIONS.ACCELEROMETER);
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
            }
        });

        // setMode stores 1 for accelerometer and 2 for touch. The default of 2 here means touch
        // shows as checked when nothing is stored yet.
        accelerometer.setChecked(DatabaseGame.getInstance().findValue("@m", 2) == 1);
        optionButtons[0] = accelerometer;

        Button touch = new Button(game.buttonsSkin.get("control_touch", Button.ButtonStyle.class));
        Scaler.applyScale(touch);
        touch.clearListeners();
        touch.setName("control_touch");
        touch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setMode(InternalConfig.CONTROL_OPTIONS.TOUCH);
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
            }
        });

        touch.setChecked(DatabaseGame.getInstance().findValue("@m", 2) == 2);

        // A missing value reads as 0, falls to the else branch, stores 2 and selects touch, which
        // matches the checked state set above.
        if (DatabaseGame.getInstance().findValue("@m", 0) == 1) {
            game.internalConfig.control = InternalConfig.CONTROL_OPTIONS.ACCELEROMETER;
        } else if (DatabaseGame.getInstance().findValue("@m", 0) == 2) {
            game.internalConfig.control = InternalConfig.CONTROL_OPTIONS.TOUCH;
        } else {
            DatabaseGame.getInstance().updateOrInsert("@m", 2);
            game.internalConfig.control = InternalConfig.CONTROL_OPTIONS.TOUCH;
        }

        optionButtons[1] = touch;
        // Puts the accelerometer button just to the right of the touch button inside the group.
        accelerometer.setX(touch.getX() + touch.getWidth());

        Group gamePlayButtons = new Group();
        // Moving the group left by one button width centres the pair when both buttons are the
        // same width; it sits one button height below the title.
        gamePlayButtons.setPosition(GameConfig.CAMERA_WIDTH / 2f - touch.getWidth(), modeSelect.getY() - touch.getHeight());
        gamePlayButtons.setDebug(false);
        gamePlayButtons.addActor(touch);
        gamePlayButtons.addActor(accelerometer);

        stage.addActor(gamePlayButtons);

        TextureAtlas menuAtlas = game.manager.get("gfx/menu/buttons.txt", TextureAtlas.class);

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = new SpriteDrawable(menuAtlas.createSprite("btnContinueUp"));
        // up and down use the same sprite, so pressing the button does not change how it looks.
        buttonStyle.down = new SpriteDrawable(menuAtlas.createSprite("btnContinueUp"));

        Button nextButton = new Button(buttonStyle);
        Scaler.applyScale(nextButton);
        nextButton.clearListeners();
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                next();
            }
        });

        // Align.top makes y the top edge, so the button is centred horizontally and its bottom
        // rests at y = 0.
        nextButton.setPosition(GameConfig.CAMERA_WIDTH / 2f, nextButton.getHeight(), Align.top);
        stage.addActor(nextButton);

        Label yourBull = new Label(LanguagesManager.getInstance().get("your_bull"), labelStyle);
        yourBull.setAlignment(Align.center);
        Scaler.applyScale(yourBull);
        yourBull.setX(GameConfig.CAMERA_WIDTH / 2f - yourBull.getWidth() / 2f);
        stage.addActor(yourBull);

        shopButtons = new ShopButton[3];
        // The saved selection, 0 when nothing is stored. It is read before the block below can
        // write it.
        int _savedId = DatabaseGame.getInstance().findValue("@bus", 0);

        // The first bull is always unlocked
        if (!DatabaseGame.getInstance().findValueBool("@bu_0", false)) {
            DatabaseGame.getInstance().updateOrInsert("@bu_0", true);
            DatabaseGame.getInstance().updateOrInsert("@bus", 0);
        }

        for (int i = 0; i < 3; i++) {
            // Each button receives its id, the shop skin and atlas, whether it is the saved
            // selection, and this screen as its click listener.
            ShopButton button = new ShopButton(i, uiSkin, atlas, i == _savedId, this);
            button.setSelected(i == _savedId);
            if (DatabaseGame.getInstance().findValueBool("@bu_" + i, false)) {
                button.setUnlocked();
            }

            shopButtons[i] = button;

            // Puts the right edges on thirds of the width; with a 1200-wide camera and 300-wide
            // buttons, x is 100, 500 and 900.
            button.setX(GameConfig.CAMERA_WIDTH / 3f * (i + 1) - button.getWidth());
            // The row sits above the next button, using its scaled height plus 5 scaled units.
            button.setY(nextButton.getY() + Scaler.getRealHeight(nextButton) + Scaler.applyScale(5));

            stage.addActor(button);
        }

        // Placed only after the row has its y, 45 scaled units above the first shop button.
        yourBull.setY(shopButtons[0].getY() + Scaler.getRealHeight(shopButtons[0]) + Scaler.applyScale(45f));

        Button close = new Button(game.buttonsSkin.get("exitSmall", Button.ButtonStyle.class));
        close.clearListeners();
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                previous();
            }
        });

        close.setPosition(15, GameConfig.CAMERA_HEIGHT - 80f);
        stage.addActor(close);
        // Paired with removeListener in hide; the label gets the current balance directly because
        // it has not been filled yet.
        BalanceManager.getInstance().addListener(this);
        coinLabel.setText(String.valueOf(BalanceManager.getInstance().getCoins()));
        SoundManager.getInstance().playMenuMusic();
        game.actionResolver.getGAI().trackPageView("Mode Select");
    }

    /**
     * Set when the not-enough-coins window opens from clicked and cleared when a purchase
     * succeeds, so one successful purchase credits 10000 coins only once.
     */
    private boolean mPurchaseCoinsOpened = false;

    @Override
    public boolean clicked(int _id) {
        if (!DatabaseGame.getInstance().findValueBool("@bu_" + _id, false)) { // KUPUJEMY
            PlayerBase player = PlayerFactory.getInstance().getById(_id);
            // The balance is checked first so the coin window can open; if buy itself then fails,
            // the click ends quietly with no window.
            if (!BalanceManager.getInstance().hasEnough(player.getPrice())) {
                mPurchaseCoinsOpened = true;
                showNotEnoughCoinsWindow();
                return false;
            }

            if (!BalanceManager.getInstance().buy(player.getPrice())) {
                return false;
            }

            game.actionResolver.getGAI().trackEvent("Purchase", "InGame", "Unlock_Bull", _id);

            DatabaseGame.getInstance().updateOrInsert("@bu_" + _id, true);
            // The in-memory button is marked unlocked along with the stored flag, so the change
            // shows without rebuilding the screen.
            shopButtons[_id].setUnlocked();

            showCongratulationsWindow(_id);
        }

        selectBull(_id);
        return true;
    }

    private void selectBull(int _id) {
        // Only the button whose index matches is marked selected; all the others are cleared.
        for (int i = 0; i < 3; i++) {
            shopButtons[i].setSelected(i == _id);
        }
        SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
        // Stored so that the next show restores this selection through _savedId.
        DatabaseGame.getInstance().updateOrInsert("@bus", _id);
    }

    public void showNotEnoughCoinsWindow() {
        // The window offers 10000 coins and its size is the stage size minus scaled margins.
        NoEnoughCoinsWindow notEnoughCoins = new NoEnoughCoinsWindow(10000, this.font, game.defaultSkin, game.manager, stage.getWidth() - Scaler.applyScale(50f), stage.getHeight() - Scaler.applyScale(300f)) {
            @Override
            public void onBuy() {
                super.onBuy();
                // The listener runs when the store purchase ends. Coins are added only for a
                // non-null SUCCESS status, and the window closes whatever the result.
                ModeSelectScreen.this.game.actionResolver.purchaseSku("pack_coins_shop", new ISkuPurchaseListener() {
                    @Override
                    public void finish(PurchaseStatus status, String err) {
                        if (status != null && status.equals(PurchaseStatus.SUCCESS)) {
                            if (mPurchaseCoinsOpened) {
                                ModeSelectScreen.this.game.actionResolver.getGAI().trackEvent("Purchase", "InGame", "Coins", 10000L);
                                mPurchaseCoinsOpened = false;
                                BalanceManager.getInstance().purchaseCoins(10000);
                            }
                        }
                        onClose();
                    }
                });
            }

            @Override
            public void onClose() {
                super.onClose();
            }
        };
        Scaler.applyScale(notEnoughCoins);
        notEnoughCoins.setName("not_enough_coins_window");
        stage.addActor(notEnoughCoins);
    }

    public void showCongratulationsWindow(final int _id) {
        // The feature key is built from the id, so _id 2 gives "player_02".
        String id = game.requestHandler.getUnlockFeatureId("player_0" + _id);
        // Unlock images are indexed by bull id, the same way as shopButtons.
        String playerImg = GameConfig.PLAYER_UNLOCK_IMAGES[_id];
        game.actionResolver.unlockAchievement(id);
        PlayerUnlockedWindow congratulationsWindow = new PlayerUnlockedWindow(playerImg, this.font, game.defaultSkin, game.buttonsSkin, game.manager, stage.getWidth() - Scaler.applyScale(100f), stage.getHeight() - Scaler.applyScale(300f)) {
            @Override
            public void onFBShare() {
                // Id 1 shares UNLOCK_BULL; every other id shares UNLOCK_BULL2.
                ModeSelectScreen.this.game.actionResolver.publishMessage(SocialNetwork.FACEBOOK, _id == 1 ? SocialMessage.UNLOCK_BULL : SocialMessage.UNLOCK_BULL2, "");
            }
        };
        Scaler.applyScale(congratulationsWindow);
        stage.addActor(congratulationsWindow);
    }

    private void setMode(InternalConfig.CONTROL_OPTIONS _mode) {
        game.actionResolver.getGAI().trackEvent("Game", "Mode", _mode.toString(), 0L);
        game.internalConfig.control = _mode;
        optionButtons[0].setChecked(_mode.equals(InternalConfig.CONTROL_OPTIONS.ACCELEROMETER));
        optionButtons[1].setChecked(_mode.equals(InternalConfig.CONTROL_OPTIONS.TOUCH));
        // Stores 1 for accelerometer and 2 for any other mode, the same codes show reads from
        // "@m".
        DatabaseGame.getInstance().updateOrInsert("@m", !_mode.equals(InternalConfig.CONTROL_OPTIONS.ACCELEROMETER) ? 2 : 1);
    }

    @Override
    public void hide() {
        super.hide();
        // Unregistering before the stage is disposed stops balance updates from reaching coinLabel
        // after the screen is gone.
        BalanceManager.getInstance().removeListener(this);
        stage.dispose();
        // A failure while releasing the font is logged instead of stopping hide.
        try {
            font.dispose();
        } catch (GdxRuntimeException ex) {
            Gdx.app.log("EXCEPTION", ex.getMessage());
        }

    }

    @Override
    public void onBackButtonPressed() {
        // The device back button does the same as the close button.
        previous();
    }

    @Override
    public void balanceChange(int _coins) {
        coinLabel.setText(String.valueOf(_coins));
    }
}
