/*
 * Work and pause durations for one grade; PasswordModel fills twenty.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

public class GradeModel {
    public int work, pause;
}
