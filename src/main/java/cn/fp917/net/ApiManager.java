package cn.fp917.net;

public class ApiManager {
  private static volatile ApiManager instance;
  private static NetworkManager networkManager;
  private ApiManager() {

  }

  public static NetworkManager getNetworkManager() {
    // Checked again inside the lock, and instance is set last, so concurrent first calls build
    // one NetworkManager and see it set.
    if (instance == null) {
      synchronized (ApiManager.class) {
        if (instance == null) {
          networkManager = new NetworkManager();
          instance = new ApiManager();
        }
      }
    }
    return networkManager;
  }

}
