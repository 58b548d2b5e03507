/*
 * Watches on a polling thread for the app going to the background, then parks that thread until
 * told to resume. A one-element String array serves both as shared state, "false" while watching
 * and "true" once a background exit has been reported, and as the monitor both threads synchronise
 * on. initWait starts the watcher; sendNotify starts a short-lived thread that flips the state
 * back and wakes the watcher.
 */
package com.neusoft.sdk;

/**
 * 判断应用退到后台的类
 */
public class NotifyApp {

    static NotifyApp instance = null;
    private String[] flag = new String[] {"false"};

    /**
     * Lazy singleton; taking the class lock on every call keeps concurrent first calls from
     * creating two instances.
     */
    public static NotifyApp getInstance() {
        synchronized (NotifyApp.class) {
            if (instance == null) {
                instance = new NotifyApp();
            }
        }
        return instance;
    }

    public void initWait(){
        NotifyApp instance = NotifyApp.getInstance();
        // The inner thread is bound to the singleton, so it shares the same flag array as any
        // notifier.
        NotifyApp.WaitThread wt = instance.new WaitThread("waiter");
        wt.start();
    }

    public void sendNotify(){
        NotifyApp instance = NotifyApp.getInstance();
        NotifyApp.NotifyThread nt = instance.new NotifyThread("notify");
        nt.start();
    }

    // 主动通知线程，以停止等待线程
    class NotifyThread extends Thread{

        public NotifyThread(String str) {
            super(str);
        }

        public void run(){
            // The unlocked pre-check avoids taking the monitor while watching. The recheck under
            // the lock is what decides.
            if(!flag[0].equals("false")){
                synchronized(flag){
                    if(flag[0].equals("true")){
                        flag[0] = "false";
                        flag.notifyAll();
                    }
                }
            }
        }
    }


    // 等待线程：每秒检查应用是否退到后台，退到后台时结束session并上传，然后等待通知
    class WaitThread extends Thread{

        public WaitThread(String str) {
            super(str);
        }

        public void run(){
            // Holds the monitor for the thread's whole life and releases it only inside wait(),
            // since sleep keeps it.
            synchronized(flag){
                while(true){
                    try {
                        if(flag[0].equals("false")){
                            sleep(1000);
                            Boolean backFlag = NeuCall.isBackground(NeuSdkApplication.neuSdkContext());
                            if(backFlag){
                                // Marked "true" before onExit and the upload. A notifier arriving
                                // in between blocks on the monitor until wait() frees it, then
                                // finds "true" and wakes this thread.
                                flag[0] = "true";
                                NeuService.onExit();
                                NeuDispatcher.getInstance().onUpload(NeuSdkApplication.neuSdkContext(),false);
                                flag.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
