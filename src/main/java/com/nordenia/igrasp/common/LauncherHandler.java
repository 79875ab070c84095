/*
 * Picks the screen to open at launch through a chain of handlers. Each handler either opens an
 * activity, finishes the calling Activity and returns true, or passes the same context, config and
 * count to the successor set through setHandler. ChainBuilder wires the links in a fixed order.
 * Each setup-step handler compares maxCount with its own threshold and opens AppSetupActivity at
 * its step only when the count is above the threshold and that step's config flag is not yet set.
 * A false result means no screen was opened.
 */
package com.nordenia.igrasp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nordenia.igrasp.main.activity.AppSetupActivity;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.activity.PasswordSetActivity;
import com.nordenia.igrasp.util.StringUtil;

/**
 *
 * 打开应用引导功能
 *
 */
public abstract class LauncherHandler {
    /**
     * 抽方法
     * */

     //maxCount 与各引导阈值比较的计数
    public abstract boolean handlerLauncher(Context context,GApplicationConfig config,final int maxCount);
    
    /**
     * 用来记录当前引导类的 下一个引导类是什么
     * */
    private LauncherHandler handler;

	/**
	 * Delegating handlers call this without a null check, so each link that passes control on must
	 * have a successor set before handlerLauncher runs. HomeHandler never delegates, so it is the
	 * end of the chain.
	 */
	public LauncherHandler getHandler() {
		return handler;
	}

	public void setHandler(LauncherHandler handler) {
		this.handler = handler;
	}
    
    

    /**
     * 建立Handler的链表——链表里的每个结构就是一个Handler对象!
     * */
    public static class ChainBuilder {
    	
    	/**
    	 * 这里写的这样复杂是因为，如果启用了密码的话，不用管前面的引导，所以需要外层判断密码！
    	 * 
    	 *
    	 */
        public static LauncherHandler getChains() {
        	
            //每个引导处理器用来包一层外层的处理
        	LauncherHandler setupHandler =  new AppSetUpHandler();
            // Order matters here. The password check comes right after the fresh-install check and
            // before any setup step, so a stored password sends the user to PasswordSetActivity
            // whatever the count is.
            LauncherHandler passwordHandler =new PasswordHandler();
            setupHandler.setHandler(passwordHandler);
        	//passwordHandler 如果密码存在，就不运行下边的内容，否则自动回送给 下个处理器执行！
            LauncherHandler assetshandler =  new AssetsHandler();
            passwordHandler.setHandler(assetshandler);
            // Thresholds rise along the chain (assets 20, budgets 50, events 100, detail 150,
            // lightning 180). The first unfinished step whose threshold is passed wins: with
            // maxCount 120 and no steps done, the assets step opens, not events.
            LauncherHandler budgethandler =new BudgetsHandler();
            assetshandler.setHandler(budgethandler);
            LauncherHandler eventhandler =  new EventsHandler();
            budgethandler.setHandler(eventhandler);
            LauncherHandler dHandler =new DetailHandler();
            eventhandler.setHandler(dHandler);
            LauncherHandler lightningHandler =new LightningHandler();
            dHandler.setHandler(lightningHandler);
            LauncherHandler homeHandler = new HomeHandler();
            lightningHandler.setHandler(homeHandler);
            // Returns the head of the chain; callers invoke handlerLauncher on it and the call
            // recurses down the links.
            return setupHandler;
            
        }

        /**
         * Builds the same tail as getChains, from assets to home, but without the fresh-install
         * and password links; the head returned is the assets handler.
         */
        public static LauncherHandler getPasswordChains() {
        	
            //每个引导处理器用来包一层外层的处理
        	LauncherHandler assetshandler =  new AssetsHandler();
            LauncherHandler budgethandler =new BudgetsHandler();
            assetshandler.setHandler(budgethandler);
            LauncherHandler eventhandler =  new EventsHandler();
            budgethandler.setHandler(eventhandler);
            LauncherHandler dHandler =new DetailHandler();
            eventhandler.setHandler(dHandler);
            LauncherHandler lightningHandler =new LightningHandler();
            dHandler.setHandler(lightningHandler);
            LauncherHandler homeHandler = new HomeHandler();
            lightningHandler.setHandler(homeHandler);
            return assetshandler;
            
        }
        
    }



    /**
     *
     *全新安装跳转到引导界面
     *
     */
    public static class AppSetUpHandler extends LauncherHandler {

        /**
         * Stores maxCount in the config before any decision, so the count is recorded even when
         * this link returns false. On a fresh install it opens nothing and returns false, leaving
         * the caller to act.
         */
        @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {
        	
            config.setMaxCount(maxCount);
            
            if (config.isSetupFirst()) {//全新安裝
                return false;
            }
            else
            {
                return getHandler().handlerLauncher(context, config,maxCount);
            }
        }
    }
    //密碼
    public static class PasswordHandler extends LauncherHandler{
    	 @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {
        	 // A non-empty stored password stops the chain at the password screen; otherwise the
        	 // next link decides.
        	 if (!StringUtil.isEmpty(config.getPassword())) {
        		 //正常 启动（已存在设置界面）
                 Intent intent = new Intent();
                 intent.setClass(context, PasswordSetActivity.class);
                 // The context is cast to Activity so the launching screen can be finished; a
                 // non-Activity context fails here with ClassCastException after the new activity
                 // has been started.
                 context.startActivity(intent);
                 ((Activity) context).finish();
                 return true;
             } else {
                 return getHandler().handlerLauncher(context, config,maxCount);
             }
        }
    }
    public static class AssetsHandler extends LauncherHandler {

    	private static final int AssetsHandlerMAX = 20;
        @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {
            // The comparison is strict: a count of 20 passes on, 21 opens the assets step if it is
            // not already set up.
            if (maxCount > AssetsHandlerMAX&&!config.isSetUpAssets()) {
                //正常 启动（已存在设置界面）
                Intent intent = new Intent();
                // "StartSetupPage" carries the ordinal of a GAppSetupuStep value, so the page
                // AppSetupActivity receives depends on that enum's declaration order.
                intent.setClass(context, AppSetupActivity.class);
                //显示跳转的新步骤
                intent.putExtra("StartSetupPage", GConst.GAppSetupuStep.AssAssets.ordinal());
                context.startActivity(intent);
                ((Activity) context).finish();
                
                return true;
            } else {
                return getHandler().handlerLauncher(context, config,maxCount);
            }
        }
    }


    public static class BudgetsHandler extends LauncherHandler {
    	
    	private static final int BudgetsHandlerMAX = 50;

		@Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {
            // Same pattern as the assets link, with threshold 50 and the budgets flag.
            if (maxCount > BudgetsHandlerMAX&&!config.isSetupBudgets()) {
                //正常 启动（已存在设置界面）
                Intent intent = new Intent();
                intent.setClass(context, AppSetupActivity.class);

                //显示跳转的新步骤
                intent.putExtra("StartSetupPage", GConst.GAppSetupuStep.AssBudgets.ordinal());
                context.startActivity(intent);
                ((Activity) context).finish();
                
                return true;
            } else {
                return getHandler().handlerLauncher(context, config,maxCount);
            }
        }
    }


    public static class EventsHandler extends LauncherHandler {
    	private static final int EventsHandlerMAX = 100;
        @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {
            // Same pattern with threshold 100 and the events flag.
            if (maxCount > EventsHandlerMAX&&!config.isSetupEvent()) {
                //正常 启动（已存在设置界面）
                Intent intent = new Intent();
                intent.setClass(context, AppSetupActivity.class);

                //显示跳转的新步骤
                intent.putExtra("StartSetupPage", GConst.GAppSetupuStep.AssEvents.ordinal());
                context.startActivity(intent);
                ((Activity) context).finish();
                
                return true;
            } else {
                return getHandler().handlerLauncher(context, config,maxCount);
            }
        }
    }
    
    public static class DetailHandler extends LauncherHandler {
    	private static final int DetailHandlerMAX = 150;
        @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {

             // Threshold 150. The detail flag leads to the AssLazy setup step.
             if(maxCount > DetailHandlerMAX&&!config.isSetupDetail())
             {
                //正常 启动（已存在设置界面）
                 Intent intent = new Intent();
                 intent.setClass(context, AppSetupActivity.class);
                 //显示跳转的新步骤
                 intent.putExtra("StartSetupPage", GConst.GAppSetupuStep.AssLazy.ordinal());
                 context.startActivity(intent);
                 ((Activity) context).finish();
                
                 return true;
             } else 
             {
                 return getHandler().handlerLauncher(context, config,maxCount);
             }
        }
    }
    
    public static class LightningHandler extends LauncherHandler {
    	private static final int LightningHandlerMAX = 180;
        @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config, final int maxCount) {
            	// Threshold 180 and the lightning flag. This is the last setup step before the
            	// home link.
            	if(maxCount > LightningHandlerMAX&&!config.isSetupLightning())
                {
              	  Intent intent = new Intent();
                    intent.setClass(context, AppSetupActivity.class);
                    //显示跳转的新步骤
                    intent.putExtra("StartSetupPage", GConst.GAppSetupuStep.AssLightning.ordinal());
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    
                    return true;
                }else
                {
                	return getHandler().handlerLauncher(context, config,maxCount);
                }
            }
            

    }
    //调用主Activity
    public static class HomeHandler extends LauncherHandler {
        @Override
        public boolean handlerLauncher(Context context, GApplicationConfig config,final int maxCount) {
            // The last link. It never calls getHandler and opens HomeActivity whenever the config
            // is not a fresh install.
            if (!config.isSetupFirst()) {//如果不是全新安裝，就直接跳转完了
                //正常 启动（已存在设置界面）
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                
                return true;
            }
            else
            
            {
                return false;
            }

        }
    }

}
