/*
 * Builds a photo errand order from the shop. The user adds up to two photos, either from the
 * camera, which writes to one fixed file read back under request 103, or from the gallery under
 * request 104. Each image is downscaled by decode and kept in photos, which showPhotos mirrors
 * into two image slots; tapping a slot removes its photo. submit checks the address and photos,
 * sends each photo as Base64 JPEG together with the remark and pay method, posts RunOrderListEvent
 * on success, clears the form, and opens PayActivity for online payment.
 */
package com.app.jiaojishop.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.RunOrderListEvent;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.PayActivity;
import com.app.jiaojishop.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 拍照跑腿：拍下（或从相册选）要送的物品，填收货地址下单，店铺为取货方。
 * 权限未授予时由 RunOrderActivity 按 902/903 接着打开相机/相册，并把结果转交这里。
 */
public class RunOrderFragment extends Fragment {

    @BindView(R.id.tv_shop_info)
    TextView tvShopInfo;
    @BindView(R.id.et_to_address)
    EditText etToAddress;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.iv_photo_1)
    ImageView ivPhoto1;
    @BindView(R.id.iv_photo_2)
    ImageView ivPhoto2;
    @BindView(R.id.rb_online)
    RadioButton rbOnline;
    private Unbinder unbinder;

    /** 最多两张，详情页也只显示两张 */
    private final List<Bitmap> photos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_order, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The shop header comes from the "userInfo" argument. Without arguments or that entry, the
        // header keeps its layout text.
        UserInfoData userInfo = getArguments() == null ? null : (UserInfoData) getArguments().getSerializable("userInfo");
        if (userInfo != null) {
            // Name and phone go on the first line, separated by three spaces, and the address goes
            // on the second.
            tvShopInfo.setText(String.format("%s   %s\n%s", userInfo.name, userInfo.phone, userInfo.address));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private File photoFile() {
        // The camera writes here and readFile reads the same path, so each capture overwrites the
        // last.
        return new File(Environment.getExternalStorageDirectory() + File.separator + "photo.jpg");
    }

    @OnClick({R.id.tv_camera, R.id.tv_album, R.id.iv_photo_1, R.id.iv_photo_2, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_camera:
                // The limit is checked before permissions, so a full set never triggers a
                // permission prompt.
                if (photos.size() >= 2) {
                    Toast.makeText(JjShopApplication.getContext(), "最多上传两张照片", Toast.LENGTH_SHORT).show();
                } else if (granted(Manifest.permission.CAMERA) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera saves the full image to the file. That is why
                    // the 103 result reads the file instead of the returned intent.
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
                    startActivityForResult(takeIntent, 103);
                } else {
                    // Requested through the activity, so this tap opens nothing here.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 902);
                }
                break;
            case R.id.tv_album:
                if (photos.size() >= 2) {
                    Toast.makeText(JjShopApplication.getContext(), "最多上传两张照片", Toast.LENGTH_SHORT).show();
                } else if (granted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, 104);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 903);
                }
                break;
            case R.id.iv_photo_1:
            case R.id.iv_photo_2:
                // 点照片删除它
                int index = view.getId() == R.id.iv_photo_1 ? 0 : 1;
                // A tap on a slot without a photo does nothing.
                if (index < photos.size()) {
                    photos.remove(index);
                    showPhotos();
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns quietly, without the failure toast.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 103) {
            // If the file is missing or unreadable, readFile returns null and addPhoto shows the
            // failure toast.
            addPhoto(readFile());
        } else if (requestCode == 104 && data != null && data.getData() != null) {
            try {
                // A stream that cannot be opened or read lands in the catch. Both that and a null
                // bitmap end in the same failure toast.
                addPhoto(decode(getActivity().getContentResolver().openInputStream(data.getData())));
            } catch (Exception e) {
                addPhoto(null);
            }
        }
    }

    private Bitmap readFile() {
        try {
            return decode(new FileInputStream(photoFile()));
        } catch (Exception e) {
            return null;
        }
    }

    /** 读出图片并缩到长边不超过约 800 像素 */
    private Bitmap decode(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        in.close();
        byte[] bytes = bos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without building the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // For example, a 3264 by 2448 image gives 3264 / 800 = 4, so it decodes to 816 by 612. Any
        // side under 1600 gives 1, which means full size. Undecodable bytes report -1 here, which
        // also gives 1, and the second decode then returns null.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private void addPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(JjShopApplication.getContext(), "读取照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A third photo is dropped silently. The slots are refreshed either way.
        if (photos.size() < 2) photos.add(bitmap);
        showPhotos();
    }

    private void showPhotos() {
        ImageView[] views = {ivPhoto1, ivPhoto2};
        for (int i = 0; i < views.length; i++) {
            // Slots beyond the photo count are hidden, not cleared.
            views[i].setVisibility(i < photos.size() ? View.VISIBLE : View.GONE);
            if (i < photos.size()) views[i].setImageBitmap(photos.get(i));
        }
    }

    private void submit() {
        String toAddress = etToAddress.getText().toString().trim();
        if (TextUtils.isEmpty(toAddress)) {
            Toast.makeText(JjShopApplication.getContext(), "请填写收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (photos.isEmpty()) {
            Toast.makeText(JjShopApplication.getContext(), "请拍摄物品照片", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> images = new ArrayList<>();
        for (Bitmap photo : photos) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            // Each photo is encoded at JPEG quality 80 as Base64 without line breaks, in the same
            // order as the slots.
            images.add(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        }
        // 1 在线支付（下单后去支付），2 货到付款
        final int payMethod = rbOnline.isChecked() ? 1 : 2;
        UIUtils.showPdialog(getActivity());
        // The remark is sent trimmed and may be empty.
        JRequest.getShopApi().addRunOrder(toAddress, etRemark.getText().toString().trim(), payMethod, images)
                .enqueue(new RetrofitCallback<BaseData<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseData<String>> response) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(JjShopApplication.getContext(), "下单成功", Toast.LENGTH_SHORT).show();
                        // Posted before the view check, so order lists listening for it refresh
                        // even if this view is gone.
                        EventBus.getDefault().post(new RunOrderListEvent());
                        // The form is cleared and payment is opened only while the view exists.
                        if (getView() == null) return;
                        etToAddress.setText("");
                        etRemark.setText("");
                        photos.clear();
                        showPhotos();
                        if (payMethod == 1) {
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            // The answer's data is the order id that PayActivity receives.
                            intent.putExtra("orderId", response.body().data);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // On failure the address, remark and photos stay, so the same order can be
                        // submitted again.
                        Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
