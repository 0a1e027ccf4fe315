/*
 * Registered as a uni-app hook proxy, at application creation it points DownloadServer's web path
 * at an M3u8Downloader folder inside the app cache directory; sub-process creation does nothing.
 */
package uni.xf.uniplugin_m3u8down;

import android.app.Application;

import com.rallerel.m3u8down.m3u8downloader.DownloadServer;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class M3u8CacheServer_AppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        //设置缓存路径
        String path = application.getCacheDir().getPath() + "/" + "M3u8Downloader" + "/";
        // 设置网站根目录
        DownloadServer.getInstance().setWebPath(application, path);
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
