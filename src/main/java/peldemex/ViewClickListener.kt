/*
 * Click callback that receives a view, which may be null, and returns a Boolean result.
 */
package peldemex

import android.view.View

interface ViewClickListener {
    /**
     * 当前View被点击时回调此方法
     */
    fun onClick(view: View?): Boolean
}
