/*
 * A JVM helper started through main that reads a JSON asset of permission groups and prints each
 * group's key and name. createPermission builds a hard-coded List<PermissionGroupBean> and prints
 * it with Gson. That is the same list shape onQueryAllPermission parses.
 */
package com.privenix.privacy.permission

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.privenix.privacy.bean.PermissionGroupBean
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * 查询生成的权限 Json
 */
fun onQueryAllPermission() {
    // FILE_PATH is relative, so it resolves against the process working directory; a missing file
    // throws out of main. use closes both the stream and the reader.
    FileInputStream(File(FILE_PATH)).use { stream ->
        JsonReader(InputStreamReader(stream, "UTF-8")).use {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds
            // PermissionGroupBean items.
            val permissions: List<PermissionGroupBean> =
                Gson().fromJson(it, object : TypeToken<List<PermissionGroupBean>>() {}.type)
            // Gives one line per group joined by newlines; an empty JSON array prints a single
            // empty line.
            val string = permissions.map { bean ->
                "权限组 : ${bean.key}  名称 : ${bean.name}"
            }.joinToString("\n")
            println(string)
        }
    }
}

/**
 * 生成权限对象
 */
private fun createPermission() {
    // Each bean gets PermissionGroup.name as its key, so keys match the enum constants, followed
    // by three display texts.
    val list = listOf(
        PermissionGroupBean(
            PermissionGroup.CAMERA.name,
            "相机权限",
            "实现扫码、拍摄照片并上传",
            "我们访问您的相机是为了使您可以使用摄像头进行拍摄，用于学习过程中拍摄并上传作业图片等明确知悉的场景。"
        ),
        PermissionGroupBean(
            PermissionGroup.LOCATION.name,
            "位置信息权限",
            "根据您的位置匹配学习伙伴",
            "我们访问您的位置信息，根据您的位置信息为您提供更契合您需求的页面展示和产品服务，向您匹配更精准的学习伙伴，推送指定地域的线下比赛活动等。"
        ),
        PermissionGroupBean(
            PermissionGroup.MICROPHONE.name,
            "麦克风权限",
            "实现上课过程中语音题目、语音作业的上传",
            "为方便您进行课中答题互动、语音作业提交，需要您主动开启麦克风权限。在您同意麦克风权限后，只有您通过主动点击录音按钮，本客户端才会通过麦克风功能获取语音信息"
        ),
        PermissionGroupBean(
            PermissionGroup.PHONE.name,
            "电话权限",
            "获取设备信息、拨打客服电话",
            "我们访问您的设备信息，根据您的设备信息为您提供更契合您需求的页面展示和产品服务。另外在拨打客服电话时，只有您主动同意，本客户端才会通过拨打功能向客服拨打电话"
        ),
        PermissionGroupBean(
            PermissionGroup.STORAGE.name,
            "相册权限",
            "实现您图片或视频的取用与上传",
            "我们访问您的相册可以帮助您实现您手机钟的图片、视频的取用与上传，便于您进行头像更新、作业上传、反馈问题时提供图片证明。"
        )
    )
    val string = Gson().toJson(list)
    println(string)
}

/**
 * A relative path that depends on running from the directory that contains the module folder.
 */
const val FILE_PATH = "hxprivacy/src/main/assets/HXXPermission.json"

fun main() {
    onQueryAllPermission()
}
