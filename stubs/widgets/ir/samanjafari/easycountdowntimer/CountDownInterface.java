// Stand-in for CountDownInterface of the easycountdowntimer library
// (ir.samanjafari.easycountdowntimer), which no package registry serves: the listener that
// EasyCountDownTextview calls every second and once when the count reaches zero.
package ir.samanjafari.easycountdowntimer;

public interface CountDownInterface {

    /** Called on every second of the count with the time left, in milliseconds. */
    void onTick(long time);

    /** Called once when the count reaches zero. */
    void onFinish();
}
