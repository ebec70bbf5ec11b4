package cn.fp917.net;

public class ApiManager {
  private static ApiManager instance;
  private static NetworkManager networkManager;
  private ApiManager() {

  }

  public static NetworkManager getNetworkManager() {
    // The null check sits outside the lock and is not repeated inside it, so concurrent first
    // calls can build more than one NetworkManager.
    if (instance == null) {
      synchronized (ApiManager.class) {
        instance = new ApiManager();
        networkManager = new NetworkManager();
      }
    }
    return networkManager;
  }

}
