/*
 * Manages a stack of Form pages shown one at a time under a navigation bar with a title label and
 * a back button, and registers itself with the script engine as NavigationControllerView.
 * pushPage, popPage and popToRoot change pageStack, refresh the bar through updateTitleAndBack,
 * and start a slide by setting animationOffset to 1.0 or -1.0 and animating it to 0.0. While the
 * offset is non-zero, further pushes and pops are ignored. During a slide, layout and drawSubViews
 * also handle the page below the top or the popped page. The controller is its own layout manager
 * and pops on the back key or button.
 */
package unnamed;

import java.util.Stack;

public class NavigationController extends Form implements ContainerLayout, ButtonListener {

	// Used for transition between views

	private double animationOffset=0.0;
	/**
	 * Page just removed by popPage or popToRoot, kept so it can still be laid out and drawn while
	 * animationOffset is negative; cleared when the offset is set to 0.0.
	 */
	private View poppedPage=null;

	// Navigation bar state

	LabelView titleLabel=null;
	/**
	 * False when the top page has neither title nor back text; the bar is laid out and drawn only
	 * when this and navBarVisible are both true.
	 */
	private boolean titleVisible=false;
	/**
	 * Cleared through the script property navigationBarHidden.
	 */
	private boolean navBarVisible=true;
	private Button backButton=null;
	private View navigationBar=null;

	// Stack of all the pages

	private Stack pageStack=new Stack();

	/** Registers the NavigationController class with the script engine */
	public static void register() {
		// The Class object is cached in cachedClass the first time register runs.
		ScriptClass.registerClass("NavigationControllerView", cachedClass==null? (cachedClass=NavigationController.class):cachedClass );
		ScriptClass.extendClass("ControllerView");
		ScriptClass.addFunction("newWithRootController",new NewWithRootControllerFunction());
		ScriptClass.addFunction("popControllerView",new PopControllerViewFunction());
		ScriptClass.addFunction("pushControllerView",new PushControllerViewFunction());
		ScriptClass.addFunction("setTitleFont",new SetTitleFontFunction());
		ScriptClass.addPropertyName("navigationBar");
		ScriptClass.addPropertyName("backButton");
		ScriptClass.addPropertyName("titleBarColor");
		ScriptClass.addPropertyName("titleFontColor");
		ScriptClass.addPropertyName("navigationBarHidden");
		ScriptClass.commitClass();
	}


	/** Creates the controller with its navigation bar, title label and back button */
	public NavigationController() {
		super("NavigationControllerView", (byte)0);
		// Routes layout requests to layout(View), which accepts only this controller.
		layoutManager = this;

		navigationBar= new NavigationBar();
		navigationBar.layoutManager=LayoutManagers.borderLayout;
		navigationBar.preferredHeight=6.5;

		navigationBar.backColor=0xff7f7f7f;
		titleLabel=new LabelView();
		titleLabel.resizeToContent=true;
		titleLabel.preferredHeight=1.0;
		titleLabel.align='c';
		titleLabel.paddingTop=1.0;
		titleLabel.paddingBottom=1.0;
		titleLabel.layoutHint=0;
		titleLabel.setText("<title>");

		navigationBar.addSubView(titleLabel);
		backButton=new Button();
		backButton.setText("back");
		backButton.resizeToContent=true;
		backButton.preferredWidth=8.0;
		backButton.setMargins(1.0);
		backButton.normalImage="backbutton.300.9.png";
		// The button is not added to the bar here; updateTitleAndBack adds it once a page has back
		// text.
		backButton.layoutHint=4;
		// Clicks arrive in onButtonClicked, which pops one page.
		backButton.listener=this;
		backButton.enabled=true;

		// Only the bar is a subview at first; pages are added as they are pushed.
		addSubView(navigationBar);
	}

	public final void bindModule(String name) {
		bindModule(name,"NavigationControllerView");
	}

	/** Updates the title and back button for the top page */

	public final void refreshTitle() {
		super.refreshTitle();
		if(pageStack!=null && pageStack.size()>0) {
			String backTitle=null;
			Form head=(Form)pageStack.peek();
			// The back label names the page under the top one, with "back" when that page has no
			// backTitle; with one page it stays null.
			if(pageStack.size()>1) {
				backTitle=((Form)pageStack.elementAt(pageStack.size()-2)).backTitle;
				if(backTitle==null) {
					backTitle="back";
				}
			}
			if(head!=null) {
				updateTitleAndBack(head.title,backTitle);
			}
		}

	}

	/**
	 * Both null hides the whole bar. Otherwise a null title shows as empty text, and the back
	 * button is added to the bar when there is back text or removed when there is none. The button
	 * is then enabled only with two or more pages, and the top page is passed to Screen.showForm.
	 */
	private void updateTitleAndBack(String title, String backText) {
		if(title==null && backText==null) {
			titleVisible=false;
		} else {
			if(title!=null) {
				titleLabel.setText(title);
			} else {
				titleLabel.setText("");
			}
			titleVisible=true;
			if(backText!=null) {
				backButton.setText(backText);
				if(null == backButton.parent) {
					navigationBar.addSubView(backButton);
				}
			} else {
				if(null != backButton.parent) {
					backButton.removeFromSuperView();
				}
			}
		}
		backButton.enabled=pageStack.size()>1;
		View nview=(View)pageStack.peek();
		if(nview!=null) {
			Screen.showForm(nview);
		}
	}

	/** Pushes a new page into the controllerView and animates the transition */
	public final void pushPage(Form view) {

		// Pushes are dropped while a slide runs, since animationOffset stays non-zero until the
		// animation sets it back to 0.0.
		if(0.0 == animationOffset) {

			View head=null;
			String backText=null;
			view.ensureViewLoaded();
	
			// The first page is pushed without animation; any later push sets the offset to 1.0 so
			// the old top slides out.
			if(pageStack.size()>0) {
				head=(View)pageStack.peek();
				animationOffset=1.0;
			}
	
			pageStack.push(view);
			boolean hasFocus=false;
	
			if(head!=null) {
				hasFocus=head.focused;
				backText=((Form)head).backTitle;
				if(backText==null) {
					backText="back";
				}
				// The old top leaves the subview list but stays in pageStack, where layout and
				// drawSubViews still reach it during the slide.
				head.removeFromSuperView();
			}
			view.navigationController=this;
			view.layoutHint=0;
			addSubView(view);
			updateTitleAndBack(view.title,backText);
			// Focus moves to the new page only if the old top had it.
			if (hasFocus) setFocusedChild(view,256);
			if(0.0 != animationOffset) {
				animateTransition(true);
			} else {
				repaintIfAttached();
			}
		}
	}

	/** Pops a new page from the controllerView and animates the transition */
	public final void popPage() {

		// Needs at least two pages, so the root is never popped, and is ignored during a slide.
		if((0.0 == animationOffset) && (pageStack.size()>1)) {
			String backText=null;
			poppedPage=(View)pageStack.pop();
			boolean hasFocus=poppedPage.focused;
			poppedPage.removeFromSuperView();
			Form newTop=(Form)pageStack.peek();
			addSubViewWithLayout(newTop,false);
			if(pageStack.size()>1) {
				backText=((Form)pageStack.elementAt(pageStack.size()-2)).backTitle;
				if(backText==null) {
					backText="back";
				}
			}
			if (hasFocus) {
				setFocusedChild(newTop,256);
			}
			updateTitleAndBack(newTop.title,backText);
			if(pageStack.size()!=0)
				animateTransition(false);
			else {
			repaintIfAttached();
			}
		}
	}

	/** Pops back to the root page and animates the transition */
	public final void popToRoot() {

		// Only the current top is kept as poppedPage for the slide-out; pages between it and the
		// root are simply dropped from the stack.
		if((0.0 == animationOffset) && (pageStack.size()>1)) {
			String backText=null;
			poppedPage=(View)pageStack.pop();
			poppedPage.removeFromSuperView();
			while(pageStack.size()>1) {
				pageStack.pop();
			}
			Form newTop=(Form)pageStack.peek();
			addSubView(newTop);
			// After the loop only the root is left, so backText stays null and updateTitleAndBack
			// removes the back button or hides the bar.
			if(pageStack.size()>1) {
				backText=((Form)pageStack.elementAt(pageStack.size()-2)).backTitle;
				if(backText==null) {
					backText="back";
				}
			}
			updateTitleAndBack(newTop.title,backText);
			if(pageStack.size()!=0)
				animateTransition(false);
			else {
			repaintIfAttached();
			}
		}
	}

	public final void handleEvent(ReusableObject event) {

		if(event instanceof KeyEvent ) {
			KeyEvent ke=(KeyEvent)event;
			// A back key clicks the screen's back button when there is one and otherwise pops a
			// page; the event is consumed either way but still passed to the superclass.
			if(ke.isBack()) {
				Button button=Screen.getBackButton();
				if (button!=null) {
					button.click();
				} else {
					popPage();
				}
				ke.consume();
			}
		}

		super.handleEvent(event);

	}

	/** Animates a transition */
	private void animateTransition(boolean left) {

		// The queued target names the animationOffset property, which getProperty and
		// setNumericProperty handle; once it is set to 0.0, poppedPage is cleared and push and pop
		// are accepted again.
		if(left) animationOffset=1.0;
		else animationOffset=-1.0;

		Animator.setTimeOffset(500);
		Animator.getInstance().queueAnimation(this,"animationOffset",new Double(0.0));
		Animator.getInstance().processQueue();
	}

	/**
	 * Pages fill the area under the bar. Example: height 100 with a visible bar of preferredHeight
	 * 6.5 places each page at y 6.5 with height 93.5 and the full width.
	 */
	public final void layout(View view) {
		double navigationBarHeight=0;
		double curheight=view.height;

		// Any other view throws, since this manager only knows this controller's own pages.
		if(view==this) {
			if(navBarVisible && titleVisible) {
				navigationBar.x=0.0;
				navigationBar.y=0.0;
				double oldWidth=navigationBar.width;
				double oldHeight=navigationBar.height;
				if(navigationBar.preferredHeight > 0) {
					navigationBar.height=navigationBar.preferredHeight;
				}
				navigationBar.width=width;
				// The bar is laid out again only when flagged or when its size changed.
				if(navigationBar.layoutNeeded || navigationBar.width!=oldWidth || navigationBar.height!=oldHeight) {
					navigationBar.performLayout();
				}
				navigationBarHeight=navigationBar.height;
				curheight=curheight-navigationBarHeight;
			}

			if(pageStack.size()==1) {
				// Single page fills the area below the bar
				View center=(View)pageStack.peek();
				center.x=0.0;
				center.y=navigationBarHeight;
				center.width=width;
				center.height=curheight;
				center.performLayout();
			} else {
				if(pageStack.size()>=2) {
					View focused=(View)pageStack.peek();
					View defocused=null;
					// During a push the page under the top gets the same frame; during a pop the
					// popped page does. drawSubViews then shifts both sideways.
					if(animationOffset > 0) {
							defocused=(View)pageStack.elementAt(pageStack.size()-2);
					} else {
						if(animationOffset < 0) {
							defocused=poppedPage;
						}
					}
					focused.x=0.0;
					focused.y=navigationBarHeight;
					focused.width=width;
					focused.height=curheight;
					focused.performLayout();
					if(defocused!=null) {
					defocused.x=0.0;
					defocused.y=navigationBarHeight;
					defocused.width=width;
					defocused.height=curheight;
					defocused.performLayout();
					}
				}
			}
		} else {
			throw new IllegalArgumentException("I can only layout myself");
		}
	}

	/**
	 * Pages are drawn after the bar with the origin moved to their position and moved back
	 * afterwards. While animating, the top page is shifted by width times animationOffset and the
	 * other page sits one width beside it. Example: width 320 and offset 0.5 during a push draw
	 * the top page at x 160 and the page below at -160; offset -0.5 during a pop draws the top at
	 * -160 and the popped page at 160.
	 */
	protected final void drawSubViews(GraphicsContext g) {
		double centerX;
		View centerP;
		View secondP=null;
		if(navBarVisible && titleVisible) {
			navigationBar.render(g);
		}

		if(pageStack!=null && pageStack.size()>0) {

			// Default case is to always display the top page

			if(0.0 == animationOffset) {
				centerP=(View)pageStack.peek();
				g.translate(centerP.x,centerP.y);
				centerP.render(g);
				g.translate(-centerP.x,-centerP.y);

			} else {
				// Otherwise, display the top page and an adjacent page
	
				centerX=width*animationOffset;
	
				centerP=(View)pageStack.peek();
	
				if(animationOffset>0.0 && pageStack.size()>1) { // Next screen
					secondP=(View)pageStack.elementAt(pageStack.size()-2);
				} else if(animationOffset<0.0) {
					secondP=poppedPage;
				}
	
				// Render the primary screen
	
				g.translate(centerX,centerP.y);
				centerP.render(g);
				g.translate(-centerX,-centerP.y);
	
				// Calculate and render the second screen
	
				if(animationOffset>0.0 && pageStack.size()>1) { // Next screen
					centerX=centerX - width;
				} else if(animationOffset<0.0) {
					centerX=centerX + width;
				}
	
				g.translate(centerX,centerP.y);
				if(secondP!=null) {
					secondP.render(g);
				}
				g.translate(-centerX,-centerP.y);
			}
		}
	}

	protected final void setNumericProperty(String key, double value) {
		if("animationOffset".equals(key)) {
			animationOffset=value;
			if(0.0 ==value) {
				poppedPage=null;
			}
		} else if ("titleBarColor".equals(key)) {
			if (navigationBar==null) return;
			// Alpha is forced opaque, so 0x336699 becomes 0xff336699; clearing backBitmap makes
			// NavigationBar rebuild its gradient on the next draw.
			navigationBar.backColor=0xff000000 | (int)value;
			navigationBar.backBitmap=null;
			return;
		} else if ("titleFontColor".equals(key)) {
			// One color is applied to both the title and the back button text.
			titleLabel.setNumericProperty("fontColor",value);
			backButton.setNumericProperty("fontColor",value);
			return;
		} else {
			super.setNumericProperty(key,value);
			return;
		}
	}

	protected final Object getProperty(String key) {
		if("animationOffset".equals(key)) {
			return new Double(animationOffset);
		} else if ("backButton".equals(key)) {
			return backButton;
		} else if ("navigationBar".equals(key)) {
			return navigationBar;
		} else {
			return super.getProperty(key);
		}
	}

	protected final void setObjectProperty(String key, Object value) {

		// Both objects stay readable through getProperty but cannot be replaced from script.
		if("backButton".equals(key)) {
			throw new RuntimeException("backButton is a read-only property");
		} else if ("navigationBar".equals(key)) {
			throw new RuntimeException("navigationBar is a read-only property");
		} else {
			super.setObjectProperty(key,value);
		}
	}

	protected final void setBooleanProperty(String key, boolean value) {
		if("navigationBarHidden".equals(key)) {
			// Invalidating layout lets pages take the height the bar used.
			navBarVisible=!value;
			invalidateLayout();
		} else {
		super.setBooleanProperty(key,value);
		}
	}

	/**
	 * Offers the top page for focus only when more than one page is stacked; otherwise null.
	 */
	public final View chooseChild(View view, View hint, int direction) {
		if(pageStack.size()>1) {
			return (View)pageStack.peek();
		} else {
			return null;
		}
	}

        /**
         * The back button registers this controller as its listener in the constructor; a click
         * pops one page.
         */
        public final void onButtonClicked(Button button) {
                popPage();
        }

	/**
	 * Navigation bar that paints a gradient background derived from its back color
	 */

    final class NavigationBar extends View {

    	/**
    	 * Builds the bar background once into backBitmap and reuses it until titleBarColor clears
    	 * it. The ARGB backColor is converted to HSL, with hue in degrees and saturation and
    	 * lightness in percent, and five shades are derived. The top half fades from backBottom to
    	 * highlightColor, the bottom half from backColor to shadowColor, with a light line on top
    	 * and a dark line at the bottom.
    	 */
    	protected final void drawBackground(GraphicsContext g) {
    		if(backBitmap==null) {
    			int a=backColor >>> 24;
    			int r=backColor >> 16 & 0xff;
    			int gn=backColor >> 8 & 0xff;
    			int b=backColor & 0xff;
				double[] ret=new double[4];
				double cmax;
				double min;
				double hue=0;
				double sat=0;
				double l;
				double fr=r/255.0;
				double fg=gn/255.0;
				double fb=b/255.0;

				if(fr>fg) {
					min=fg; cmax=fr;
				} else {
					min=fr; cmax=fg;
				}

				if(fb>cmax) {
					cmax=fb;
				}

				if(fb<min) {
					min=fb;
				}

				// Example: the default 0xff7f7f7f gives r, g and b of 127, so cmax equals min,
				// saturation and hue are 0, and lightness is about 49.8%.
				l=(cmax+min)/2;

				if (cmax == min) {
				  sat = 0;
				  hue = 0;
				} else {
				  double diff = cmax - min;
				  sat = (l < 0.5) ? diff / (cmax + min) : diff / (2.0 - cmax - min);
				  if (fr == cmax) hue = (fg - fb) / diff;
				  if (fg == cmax) hue = 2.0 + ((fb - fr) / diff);
				  if (fb == cmax) hue = 4.0 + ((fr - fg) / diff);
				  // Times 60 turns the sixths of the hue circle into degrees; negative values from
				  // the red case are wrapped into 0 to 360.
				  hue*=60.0;
				  while(hue<0) hue+=360.0;
				}

				ret[0]=a/255.0;
				ret[1]=hue;
				ret[2]=sat*100;
				ret[3]=l*100;


		    	int shadowColor=Tween.hslToRgb(ret[0],ret[1],ret[2],ret[3]*0.85);

				// The fifth power keeps backBottom near white for mid lightness: with lightness
				// 49.8, (4.98 - 9.9)^5 / 1000 is about -2.88, giving 97.1.
				double lightness=ret[3]/10.0-9.9;
		    	int backBottom=Tween.hslToRgb(ret[0],ret[1],ret[2]*ret[2]/350.0,
		    			lightness*lightness*lightness*lightness*lightness/1000.0+100.0);
		    	int highlightColor=Tween.hslToRgb(ret[0],ret[1],ret[2],ret[3]*1.05);
		    	int topLineColor=Tween.hslToRgb(ret[0],ret[1],ret[2]*0.5,ret[3]*2.8);
		    	int bottomLineColor=Tween.hslToRgb(ret[0],ret[1],ret[2],ret[3]*0.31);
		    	DisplayPlatform plat=PlatformServices.getInstance().getScreen();
    			backBitmap=PlatformServices.getInstance().getBitmapFactory().createBitmap(width,height);
    			GraphicsContext context=backBitmap.getGraphics();

				context.fillGradient(0,0,backBitmap.getWidth(),backBitmap.getHeight()/2.0,backBottom,highlightColor);
				context.fillGradient(0,backBitmap.getHeight()/2.0,backBitmap.getWidth(),backBitmap.getHeight()/2.0,backColor,shadowColor);
				context.setForegroundColor(topLineColor);
				context.drawLine(0,0,width,0);
				context.setForegroundColor(bottomLineColor);
				// The bottom line sits one device pixel above the bar's lower edge, using the
				// screen's scale factor.
				context.drawLine(0,height-1.0/plat.getScaleFactor(),width,height-1.0/plat.getScaleFactor());
    		}
    		g.drawBitmap(backBitmap,0,0);
    		super.drawBackground(g);
    	}
    }

    /**
     * Set by register the first time it runs.
     */
    private static Class cachedClass;

}
