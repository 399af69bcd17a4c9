/*
 * Contract for a view that draws itself from a scroll-progress ratio, and can reset.
 */
package norrelio.GuessWhat352.view.discrollview;

public interface Discrollvable {

    void onResetDiscrollve();

    void onDiscrollve(float ratio);
}
