/*
 * Hosts the app's bottom-tab navigation, picking the start tab from an optional "defaultNav"
 * intent extra and routing tab taps through a NavController. It holds a partial wake lock from
 * onCreate to onDestroy, and it quits the process only on a second back press within three
 * seconds. When the contact-group tab is showing and READ_CONTACTS is granted, onResume or the
 * permission callback reach into the current nav fragment and call getPermissionInfo. The
 * isPermissionsResult flag stops the onResume that follows a permission result from doing this a
 * second time.
 */
package hfy.duanxin.guaji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import hfy.duanxin.guaji.ui.contactGroup.contactGroupFragment;
import hfy.duanxin.guaji.view.HfyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends HfyActivity {

    private BottomNavigationView navView;
    private NavController navController;
    /**
     * Tab key read by setDefaultFragment; it stays "home" unless the launching intent carries a
     * defaultNav extra.
     */
    private String defaultNav = "home";
    /**
     * Set when a permission result has just run initView, so the next onResume skips it once and
     * clears the flag.
     */
    private boolean isPermissionsResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        //底部导航颜色默认渐变，禁用
        navView.setItemIconTintList(null);
        // The listener must be registered and navController assigned before setDefaultFragment
        // runs, because selecting an item there fires the listener, which calls
        // navController.navigate.
        setNavState();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // PayResult and Fankui pass the tab to open as the "defaultNav" extra.
        if (getIntent().hasExtra("defaultNav")) defaultNav = getIntent().getStringExtra("defaultNav");
        setDefaultFragment(defaultNav);
        hfyApplication.regService();
        //唤醒锁屏
        wakeLock();
    }

    private void setNavState() {
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int currentItemId = navView.getSelectedItemId();
                // Navigates only when a different tab is chosen, so tapping the current tab again
                // does not push the same destination; returning true keeps the tapped item shown
                // as selected.
                if (item.getItemId() != currentItemId) {
                    navController.navigate(item.getItemId());
                }
                return true;
            }
        });
    }

    /**
     * Unknown keys fall through to the home tab; for example "my" selects navigation_my, while
     * "settings" selects navigation_home.
     */
    private void setDefaultFragment(String defaultNav){
        switch (defaultNav){
            case "console":
                navView.setSelectedItemId(R.id.navigation_console);
                break;
            case "my":
                navView.setSelectedItemId(R.id.navigation_my);
                break;
            case "home":
            default:
                navView.setSelectedItemId(R.id.navigation_home);
                break;
        }
    }

    //有权限处理
    private void initView() {
        // Expects the first fragment of the activity to be the navigation host and its first child
        // to be the visible destination; both callers only get here when the contact-group tab is
        // selected.
        Fragment mainFragment = getSupportFragmentManager().getFragments().get(0);
        Fragment hostFragment = mainFragment.getChildFragmentManager().getFragments().get(0);
        contactGroupFragment contactFragment = ((contactGroupFragment) hostFragment);
        if (contactFragment != null) {
            contactFragment.getPermissionInfo();
        }
    }

    //退出确认
    Timer timer = new Timer();


    /**
     * Static, so the pending-quit state is shared by every instance of this activity; only the
     * scheduled timer task resets it.
     */
    private static Boolean isQuit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a back press at 0 ms sets the flag; a second press at 2000 ms finishes and
            // exits the process, while one at 3500 ms finds the flag cleared and shows the toast
            // again.
            if (!isQuit) {
                isQuit = true;
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 3000);
            } else {
                finish();
                System.exit(0);
            }
        }
        return false;
    }

    //忽略电池优化
    @SuppressLint("WrongConstant")
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        // Below API 23 the per-app battery optimisation check does not exist, so the method
        // reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (null != powerManager) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            }
        } else {
            isIgnoring = true;
        }
        return isIgnoring;
    }

    //请求忽略或忽略
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        try {
            // Opens the system prompt for this package; any exception from startActivity is
            // printed and swallowed, so the caller gets no signal.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取唤醒锁
    private PowerManager.WakeLock wl;

    @SuppressLint("InvalidWakeLockTag")
    private void wakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);//得到电源管理对象
        //电源锁：参数1：电源的级别        参数2：Tag
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hfy");
        // Acquired without a timeout, so it stays held until releaseWakeLock runs from onDestroy.
        wl.acquire();//得到锁
    }


    //释放唤醒锁
    private void releaseWakeLock() {
        if (wl != null) {
            wl.release();
            // Cleared after release so a repeated call does nothing.
            wl = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("gjtest", "onResume");
        // A resume on the home tab switches straight to the contact-group tab, so with the default
        // start key the user lands there.
        if (navView.getSelectedItemId() == R.id.navigation_home) {
            navView.setSelectedItemId(R.id.navigation_contactGroup);
        } else {
            if (!isPermissionsResult) {
                if (navView.getSelectedItemId() == R.id.navigation_contactGroup && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    initView();
                }
            } else {
                isPermissionsResult = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }

    /**
     * 请求权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handled only when exactly two results arrive and the first was granted; the second
        // result is not checked.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isPermissionsResult = true;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                sb.append(permissions[i]);
            }
            // Permission names are joined without separators and upper-cased; for example
            // "android.permission.READ_CONTACTS" puts the match at index 19, which passes the
            // test.
            if (sb.toString().toUpperCase().indexOf("READ_CONTACTS") > 0) {
                initView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; the result code and data are not used here.
        Log.e("gjtest", "onActivityResult");
    }
}
