/**
 * Forwards sound requests to one backend object chosen by the value of Screen.platform (0, 1 or
 * 2). Every static method sends its call to that backend if one exists. If none exists and the
 * platform is not -1, the method instead tries to create the backend and the request itself is
 * dropped. The static initializer makes the first attempt when the class loads.
 */
public abstract class SoundManager {
   public static boolean soundOn = true;
   public static boolean vibrationOn = true;
   private static SoundManager instance = null;

   /**
    * Any platform value other than 0, 1 or 2 leaves instance null, so each later call tries again.
    */
   private static void initBackend() {
      if(Screen.platform == 0) {
         instance = new SoundBackendZero();
      } else if(Screen.platform == 1) {
         instance = new SoundBackendOne();
      } else if(Screen.platform == 2) {
         instance = new SoundBackendTwo();
      }
   }

   /**
    * With no backend yet, the id is not loaded even if this call creates the backend; only the
    * next call reaches doLoad.
    */
   public static void load(int id) {
      if(instance != null) {
         instance.doLoad(id);
      } else {
         if(Screen.platform != -1) {
            initBackend();
         }
      }
   }

   public static void play(int id, boolean loop) {
      if(instance != null) {
         instance.doPlayLooped(id, loop);
      } else {
         if(Screen.platform != -1) {
            initBackend();
         }
      }
   }

   public static void setMuted(int id, boolean muted) {
      if(instance != null) {
         instance.doSetMuted(id, muted);
      } else {
         if(Screen.platform != -1) {
            initBackend();
         }
      }
   }


   public static void stop() {
      if(instance != null) {
         instance.doStopAll();
      } else {
         if(Screen.platform != -1) {
            initBackend();
         }
      }
   }

   public static void playLoop(int id) {
      if(instance != null) {
         instance.doPlayLoop(id);
      } else {
         if(Screen.platform != -1) {
            initBackend();
         }
      }
   }

   public static void vibrate(int id) {
      if(instance != null) {
         instance.doVibrate(id);
      } else {
         if(Screen.platform != -1) {
            initBackend();
         }
      }
   }

   public abstract void doLoad(int id);

   public abstract void doPlayLooped(int id, boolean loop);

   public abstract void doSetMuted(int id, boolean muted);

   public abstract void doStopAll();

   public abstract void doPlayLoop(int id);

   public abstract void doVibrate(int id);

   static {
      // Runs once at class load; if Screen.platform is not 0 to 2 by then, the forwarding methods
      // keep retrying.
      initBackend();
   }
}
