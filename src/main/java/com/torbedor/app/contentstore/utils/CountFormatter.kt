/*
 * Formats a nullable count as display text, with null shown as "0".
 */
package com.torbedor.app.contentstore.utils

/**
 * 计数格式化工具
 *
 */

object CountFormatter {
    /**
     * 将int型计数转化成字符串表示
     *
     * @param count 计数
     * @return 位数较长的转化成x.x万
     */
    fun format(count: Int?): String {
        return when {
            count == null -> "0"
            count > 10000 -> {
                // Integer division truncates first: 12345 becomes 12, then 1.2, giving "1.2万";
                // exactly 10000 stays plain "10000".
                val v = count / 1000 / 10.0f
                "" + v + "万"
            }
            else -> count.toString()
        }
    }
}
