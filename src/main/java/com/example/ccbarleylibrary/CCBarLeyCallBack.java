/*
 * Receives the outcome of a backend request: the typed result on success, or an error message
 * string on failure.
 */
package com.example.ccbarleylibrary;

public interface CCBarLeyCallBack<Result> {
    /**
     * 代码后端请求成功时调用
     * 结果在该回调内处理
     *
     * @param result 后端请求结果
     */
    void onSuccess(Result result);

    /**
     * 代码后端请求失败时调用
     *
     * @param error 失败原因
     */
    void onFailure(String error);

}
