/*
 * Error screen scene: it draws a dark full-screen panel with two centered message lines and an OK
 * button, and closes the app once that button is released. The button's size, text, color and
 * position are set in onEnter, so they are applied again each time the scene is entered.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.ActivityHolder;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.raltator.Button;

public class ErrorScene extends Scene
{
	private Button okButton;



	public ErrorScene(GameController controller, SceneHolder holder, GameContext gameContext)
	{
		super(controller, holder, gameContext);
		this.okButton = new Button();
	}



	@Override
	public void onEnter()
	{
    	this.okButton.setSize(200, 110);
    	this.okButton.setText("OK");
    	this.okButton.setNormalColor(128, 128, 128);
        this.okButton.setPosition(300, 275);
	}



	@Override
	public void onExit()
	{
	}



	@Override
	public void update(SceneHolder sceneHolder)
	{
		TouchInput input = sceneHolder.getState();

		// 3: the button was released
		if(this.okButton.resolveState(input) == 3)
		{
	    	// The held activity is cast to MyApplet to reach exitApp; with no activity held, the
	    	// release is ignored and the scene stays up.
	    	if(ActivityHolder.getActivity()!=null)
	    	{
	    		((MyApplet)ActivityHolder.getActivity()).exitApp();
	    	}
		}
	}



	@Override
	public void draw(Renderer2D g)
	{
		int fontHeight = g.getFont().getLineHeight();
		// Places the first line three line heights above y 220, e.g. a 20 px font gives top 160
		// and puts the second line at 200.
		int top = 220 - (fontHeight * 3);
		g.setColorBytes(10, 10, 10);
		g.fillRect(0, 0, 800, 440);
		g.setColorBytes(250, 250, 250);
		g.drawStringCentered("エラーが発生しました", top);
		g.drawStringCentered("OKボタンで終了します", top + fontHeight * 2);
		this.okButton.draw(g);
	}
}
