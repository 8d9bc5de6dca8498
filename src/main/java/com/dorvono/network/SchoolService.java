package com.dorvono.network;

import com.dorvono.protocol.AddCommentResponse;
import com.dorvono.protocol.AddCourseResponse;
import com.dorvono.protocol.AddUsersResponse;
import com.dorvono.protocol.AllResultsData;
import com.dorvono.protocol.AttandanceTeacherData;
import com.dorvono.protocol.AuthorizeResponse;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Comment;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.CourseInfoResponse;
import com.dorvono.protocol.CreateConversationResponse;
import com.dorvono.protocol.CreateExamResponse;
import com.dorvono.protocol.CreatePostResponse;
import com.dorvono.protocol.DeviceInfo;
import com.dorvono.protocol.DivisionsResponse;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.GetAdminResponse;
import com.dorvono.protocol.GetAllResultsResponse;
import com.dorvono.protocol.GetAttdStudentResponse;
import com.dorvono.protocol.GetAttdTeacherResponse;
import com.dorvono.protocol.GetBroadcastDetailResponce;
import com.dorvono.protocol.GetBusRouteResponse;
import com.dorvono.protocol.GetBusesResponse;
import com.dorvono.protocol.GetCommentResponse;
import com.dorvono.protocol.GetConversationResponse;
import com.dorvono.protocol.GetCourseResponse;
import com.dorvono.protocol.GetCourseUsersResponse;
import com.dorvono.protocol.GetCoursesResponse;
import com.dorvono.protocol.GetExamResponse;
import com.dorvono.protocol.GetExamsResponse;
import com.dorvono.protocol.GetFeatureResponse;
import com.dorvono.protocol.GetGroupFilterResponse;
import com.dorvono.protocol.GetHolidayResponse;
import com.dorvono.protocol.GetLikeResponse;
import com.dorvono.protocol.GetLocationResponce;
import com.dorvono.protocol.GetPostResponse;
import com.dorvono.protocol.GetPostsResponse;
import com.dorvono.protocol.GetProfileResponse;
import com.dorvono.protocol.GetSchoolInfoResponse;
import com.dorvono.protocol.GetStudentReportResponse;
import com.dorvono.protocol.IncludeExcludeIds;
import com.dorvono.protocol.PinCodeAddressResponse;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.PostLikeResponse;
import com.dorvono.protocol.Profile;
import com.dorvono.protocol.RemoveUsersResponse;
import com.dorvono.protocol.StandardsResponse;
import com.dorvono.protocol.UploadImageResponse;
import com.dorvono.protocol.UsersIdList;
import com.dorvono.protocol.UsersResponse;

import retrofit2.Call;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * This api service will contain all endpoints.
 */
public interface SchoolService {

  /**
   * Log in
   *
   * @param username : String  Username for the user to log in
   * @param password : String  Password of the user
   *
   * @return AuthorizeResponse
   */

  @FormUrlEncoded
  @POST("api/login")
  Call<AuthorizeResponse> authorize(@Field("username") String username, @Field("password") String password);

  /**
   * To fetch the users of the authenticated account
   *
   * @param authId : String  Authentication key
   *
   * @return UsersResponse
   */

  @POST("api/login/user")
  Call<UsersResponse> getUsers(@Query("auth_id") String authId);

  /**
   * To fetch posts of the course or school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param post : Unique id of the course or school
   *
   * @return GetPostsResponse
   */
  @POST("api/post")
  Call<GetPostsResponse> getPostsResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String post, @Query("search") String search, @Query("offset") Integer offset,  @Query("max") Integer max);

  /**
   * To fetch all Calendar events by the user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetPostsResponse
   */

  @POST("api/post/event")
  Call<GetPostsResponse> getEventResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("start_time") String startTime, @Query("end_time") String endTime);

  /**
   * To fetch all Upcoming Calendar events by the user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetPostsResponse
   */

  @POST("api/post/event")
  Call<GetPostsResponse> getUpcomingEventResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("start_time") String startTime, @Query("end_time") String endTime, @Query("offset") Integer offset,  @Query("max") Integer max);


  @POST("api/post/get")
  Call<GetPostResponse> getPostResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String post, @Query("post_id") String postId);

  /**
   * To fetch comments of a post
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param post : Unique id of the post
   * @param course : Unique id of the course or school
   *
   * @return GetCommentResponse
   */
  @POST("api/comment")
  Call<GetCommentResponse> getCommentResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("post_id") String post, @Query("course_id") String course, @Query("offset") Integer offset,  @Query("max") Integer max);

  /**
   * To add a comment to a post.
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param post : Unique id of the post
   * @param course : Unique id of the course
   *
   * @return AddCommentResponse
   */
  @POST("api/comment/add")
  Call<AddCommentResponse> addCommentResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("post_id") String post, @Query("course_id") String course,@Body Comment comment);

  /**
   * To remove a comment from a post
   */
  @POST("api/comment/remove")
  Call<BaseResponse> removeCommentResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("post_id") String post, @Query("course_id") String course,@Query("comment_id") String comments);

  @POST("api/comment/update")
  Call<AddCommentResponse> updateCommentResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("post_id") String post, @Query("course_id") String course,@Body Comment comment);

  @POST("api/post/update")
  Call<BaseResponse> updatePost(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course, @Query("post_id") String post,@Body Post postForUpdate);

  @POST("api/post/delete")
  Call<BaseResponse> removePost(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course, @Query("post_id") String post);

  /**
   * Getting the users who have liked post
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param post : Unique id of the post
   * @param course : Unique id of the course or school
   *
   * @return GetLikeResponse
   */
  @POST("api/like/get")
  Call<GetLikeResponse> getLikeResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("post_id") String post, @Query("course_id") String course, @Query("offset") Integer offset,  @Query("max") Integer max);

  /**
   * To like or unlike a post.
   */
  @POST("api/like")
  Call<PostLikeResponse> postLikeResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("post_id") String post, @Query("course_id") String course, @Query("is_liked") String isLiked);

  /**
   * To fetch courses of the user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetCoursesResponse
   */
  @POST("api/course")
  Call<GetCoursesResponse> getCourses(@Query("auth_id") String authId, @Query("user_id") String usersId);

  /**
   * To fetch couse Information specific to user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Unique id of the course
   *
   * @return GetCourseResponse
   */
  @POST("api/course/get")
  Call<GetCourseResponse> getCourse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course);


  @POST("api/course/delete")
  Call<BaseResponse> removeCourse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course);

  @POST("api/course/update")
  Call<BaseResponse> updateCourse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course, @Body Course courseUpdate);


  /**
   * To create a new custom course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course to create
   *
   * @return AddCourseResponse
   */
  @POST("api/course/create")
  Call<AddCourseResponse> addCourse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Body Course course);

  /**
   * To update device details of the user
   *
   * @param authId : String  Authentication key
   * @param user_id : String  Ids of user
   * @param deviceInfo : device info
   *
   * @return BaseResponse
   */
  @POST("api/profile/device")
  Call<BaseResponse> updateDeviceInfo(@Query("auth_id") String authId, @Query("user_id") String user_id, @Body DeviceInfo deviceInfo);

  /**
   * To fetch basic information of school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : Unique id of the school
   *
   * @return GetSchoolInfoResponse
   */
  @POST("api/school/info")
  Call<GetSchoolInfoResponse> getSchoolInfoResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId);

  /**
   * To update User Profile information
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolUserinfo : Information of user
   *
   * @return BaseResponse
   */
  @POST("api/profile/update")
  Call<BaseResponse> updateProfile(@Query("auth_id") String authId, @Query("user_id") String usersId, @Body Profile schoolUserinfo);

  /**
   * Validate User Profile information
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetProfileResponse of user information
   */
  @POST("api/profile/validate")
  Call<GetProfileResponse> validateProfile(@Query("auth_id") String authId, @Query("user_id") String usersId);


  /**
   * To fetch user information using authId and usersId
   *
   * @param authId : Unique id for authorization
   * @param usersId : Unique id for user
   *
   * @return GetProfileResponse
   */
  @POST("api/profile/get")
  Call<GetProfileResponse> getProfile(@Query("auth_id") String authId, @Query("user_id") String usersId);


  /**
   * To upload an image as a multipart request
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param image : multipart part of the image
   *
   * @return UploadImageResponse
   */
  @Multipart
  @POST("material")
  Call<UploadImageResponse> uploadImage(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                           @Part MultipartBody.Part image);

  @Multipart
  @POST("material")
  Call<UploadImageResponse> uploadImage(@Query("auth_id") String authId, @Query("user_id") String usersId, @Part MultipartBody.Part[] image);

  /**
   * To get address from pincode
   *
   * @param pincode : to identify the regions and area
   *
   * @return PinCodeAddressResponse
   */
  @POST("api/pincode")
  Call<PinCodeAddressResponse> getAddressFromPincode(@Query("pincode") String pincode);


  /**
   * To get bus routes available for the users
   *
   * @param authId : Unique id for authorization
   * @param usersId : Unique id for user
   * @param schoolId : To identify the association of user
   * @param bus_id : To identify particular bus
   *
   * @return GetBusRouteResponse
   */
  @POST("api/route/")
  Call<GetBusRouteResponse> getBusRouteResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId,@Query("bus_id") String bus_id);

  /**
   * To get latest bus locations
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   * @param route_id : To identify the route
   * @param bus_id : To identify particular bus seprately
   *
   * @return GetLocationResponce
   */
  @POST("api/location/")
  Call<GetLocationResponce> getLocationResponce(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                                   @Query("school_id") String schoolId, @Query("route_id")String route_id, @Query("bus_id")String bus_id);

  /**
   * To update bus location details of school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   * @param route_id : To identify the route
   * @param bus_id : To identify particular bus seprately
   *
   * @return BaseResponse
   */
  @POST("api/location/ping")
  Call<BaseResponse> sendLocationPing(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId, @Query("route_id")String route_id, @Query("bus_id")String bus_id);

  /**
   * To fetch details of a Broadcast message
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   * @param broadcastId : To give the identification to the broadcast
   *
   * @return GetBroadcastDetailResponce
   */

  @POST("api/broadcast/get")
  Call<GetBroadcastDetailResponce> getBroadcastDeatailResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId, @Query("broadcast_id")String broadcastId);
  /**
   * To fetch Bus list of school available for users
   *
   * @param authId : Unique id for authorization
   * @param usersId : Unique id for user
   * @param schoolId : To identify the association of user
   * @param bus_id : To identify particular bus
   *
   * @return GetBusesResponse
   */
  @POST("api/bus")
  Call<GetBusesResponse> getBusesResponce(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId,@Query("bus_id") String bus_id);

  /**
   * To fetch list of standards
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   *
   * @return StandardsResponse
   */
  @POST("api/standard")
  Call<StandardsResponse> getStandards(@Query("auth_id") String authId, @Query("school_id") String schoolId, @Query("user_id") String usersId);

  /**
   * To fetch list of divisions
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   * @param standard : To get the specific division available standard wise
   *
   * @return DivisionsResponse
   */
  @POST("api/division")
  Call<DivisionsResponse> getDivision(@Query("auth_id") String authId, @Query("school_id") String schoolId, @Query("user_id") String usersId, @Query("standard") String standard);

  /**
   * To fetch list of families and students in course
   *
   * @param authId : String  Authentication key
   * @param schoolId : To identify the user association
   * @param usersId : String  Ids of user
   * @param include_group_id : To fetch the families in course
   * @param exclude_group_id : To exclude specific members
   * @param standard : To get the specific division available standard wise
   * @param division : To get particular section list available standard wise
   * @param male : To specify the gender
   * @param search : To search for specific user
   * @param role : role of the user
   *
   * @return GetCourseUsersResponse
   */
  @POST("api/users/get")
  Call<GetCourseUsersResponse> getCourseUsers(@Query("auth_id") String authId, @Query("school_id") String schoolId, @Query("user_id") String usersId,
                                                    @Query("inlcude_group_id") String include_group_id, @Query("exclude_group_id") String exclude_group_id,
                                                    @Query("standard") String standard, @Query("division") String division,
                                                    @Query("gender") String male,
                                                    @Query("search") String search, @Query("role") String role,
                                                    @Query("offset") int offset, @Query("max") int max);

  /**
   * To add users to the particular course
   *
   * @param authId : Unique id for authorization
   * @param school : To identify the user association
   * @param usersId : Unique id for user
   * @param course_id : For users in course
   * @param include_group_id : To fetch the families in course
   * @param exclude_group_id : To exclude specific members
   * @param standard : To get the specific division available standard wise
   * @param division : To get particular section list available standard wise
   * @param male : To specify the gender
   * @param role : role of the user
   * @param search : To search for specific user
   * @param uploads : included and excluded ids of users
   *
   * @return AddUsersResponse
   */

  @POST("api/users/add")
  Call<AddUsersResponse> addUsers(@Query("auth_id") String authId, @Query("school_id") String school, @Query("user_id") String usersId, @Query("course_id") String course_id,
                                        @Query("inlcude_group_id") String include_group_id, @Query("exclude_group_id") String exclude_group_id,
                                        @Query("standard") String standard, @Query("division") String division,
                                        @Query("gender") String male,
                                        @Query("role") String role, @Query("search") String search, @Body IncludeExcludeIds uploads);

  @POST("api/users/remove")
  Call<RemoveUsersResponse> removeUsers(@Query("auth_id") String authId, @Query("user_id") String changedBy, @Query("course_id") String course, @Body IncludeExcludeIds uploads);

  /**
   * To fetch the features of the school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   *
   * @return GetFeatureResponse have added features list
   */
  @POST("api/school/features")
  Call<GetFeatureResponse> getFeaturesList(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId);

  /**
   * To get group list for specific users
   *
   * @param authId : String  Authentication key
   * @param schoolId : To identify the user association
   * @param usersId : String  Ids of user
   *
   * @return GetGroupFilterResponse have groups list for the user
   */
  @POST("api/groups/")
  Call<GetGroupFilterResponse> getGroupFilter(@Query("auth_id") String authId, @Query("school_id") String schoolId, @Query("user_id") String usersId);

  /**
   * To fetch the student report
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : Specific School id
   * @param role : role of the user
   *
   * @return GetStudentReportResponse have students report
   */
  @POST("api/report")
  Call<GetStudentReportResponse> getStudentReport(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId, @Query("role") String role);

  /**
   * To add an admin to the particular course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course id
   * @param admin_id : Admin id
   *
   * @return BaseResponse
   */
  @POST("api/course/admin/add")
  Call<BaseResponse> setCourseAdmin(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id")String course, @Query("admin_id")String  admin_id);

  /**
   * To fetch admin of the particular course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course id
   *
   * @return GetAdminResponse of admins list
   */
    @POST("api/course/admin/get")
    Call<GetAdminResponse> getCourseAdmin(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id")String course,
                                             @Query("offset") int offset, @Query("max") int max);

  /**
   * To remove admin from the particular course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course id
   * @param admin_id : Admin id
   *
   * @return BaseResponse
   */

  @POST("api/course/admin/remove")
  Call<BaseResponse> removeCourseAdmin(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id")String course, @Query("admin_id")String  admin_id);


  /**
   * To get course information
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course_id : Specific Course id
   *
   * @return CourseInfoResponse
   */
  @POST("api/course/info")
  Call<CourseInfoResponse> getCourseInfo(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course_id);

  /**
   * To update attendance of a course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course id
   * @param date : date of the attendance
   * @param time : time of the attendance
   * @param attandanceLogData : Attendance data of the each user
   *
   * @return BaseResponse
   */
  @POST("api/attendance/update")
  Call<BaseResponse> updateAttandanceTeacher(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                                @Query("course_id") String course,
                                                @Query("date") String date, @Query("time") String time,
                                                @Body AttandanceTeacherData attandanceLogData);

  /**
   * To fetch attendance of a course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course id
   * @param date : date of the attendance
   * @param time : time of the attendance
   *
   * @return GetAttdTeacherResponse which holds the attandance data of each user
   */
  @POST("api/attendance/get")
  Call<GetAttdTeacherResponse> getAttandanceTeacher(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course, @Query("date") String date, @Query("time") String time);

  /**
   * To fetch attendance of the user between start and end time
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param start_time : start of the period
   * @param end_time : end of the period
   *
   * @return GetAttdStudentResponse
   */
  @POST("api/attendance")
  Call<GetAttdStudentResponse> getAttandanceStudent(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("start_time") String start_time, @Query("end_time") String end_time);


  /**
   * To fetch a school holidays list
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : Specific School id
   *
   * @return GetHolidayResponse of holidays
   */
  @POST("api/holiday")
  Call<GetHolidayResponse> getHolidayResponse(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                                 @Query("school_id") String schoolId);

  /**
   * To fetch a all results of the exam
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : School id for user
   * @param exam_id: Exam id to filter out the specific course results related to it
   * @param course : Course Id
   * @param search: Specific search for the student or family
   * @param offset: offset to set the starting point to fetch the list from
   * @param max:max number of element presents to fetch
   *
   * @return GetAllResultsResponse
   */
  @POST("api/result/get/all")
  Call<GetAllResultsResponse> getAllResultsResponce(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                                       @Query("school_id") String schoolId, @Query("exam_id") String exam_id,
                                                       @Query("course_id") String course, @Query("search") String search,
                                                       @Query("offset") Integer offset, @Query("max") Integer max);

  /**
   * To fetch the exams list
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   *
   * @return GetExamsResponse
   */
  @POST("api/exam")
  Call<GetExamsResponse> getExamsResponse(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                            @Query("school_id") String school_id,
                                            @Query("start_time") String start_time, @Query("end_time") String end_time,
                                            @Query("offset") Integer offset,  @Query("max") Integer max);

  /**
   * To create a new exam customized type
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   * @param exam : exam data with details
   *
   * @return CreateExamResponse
   */
  @POST("api/exam/add")
  Call<CreateExamResponse> addExamResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String school_id, @Body() Exam exam);

  /**
   * To update a new exam customized type
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   * @param exam_id : Specific exam id
   * @param exam : exam data with details
   *
   * @return BaseResponse
   */
  @POST("api/exam/update")
  Call<BaseResponse> updateExamResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String school_id,
                                           @Query("exam_id") String exam_id, @Body() Exam exam);

  /**
   * To delete an exam from the list
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   * @param exam_id : Specific exam id
   *
   * @return BaseResponse
   */
  @POST("api/exam/delete")
  Call<BaseResponse> deleteExamResponse(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String school_id, @Query("exam_id") String exam_id);

  /**
   * To get the exam infromation
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   * @param exam_id : Specific exam id
   *
   * @return GetExamResponse after sending the exam information
   */

  @POST("api/exam/get")
  Call<GetExamResponse> getExamInfoResponce(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                               @Query("school_id") String school_id, @Query("exam_id") String exam_id);

  /**
   * To add results of the students from exam
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   * @param exam_id : Specific exam id
   * @param allResultsData : result list of the users
   *
   * @return BaseResponse
   */

  @POST("api/result/add")
  Call<BaseResponse> addExamResults(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                                  @Query("school_id") String school_id, @Query("exam_id") String exam_id,
                                                  @Body AllResultsData allResultsData);

  /**
   * To delete results of the students from exam
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   * @param exam_id : Specific exam id
   * @param delete_user_id : Id of the user whose result is deleted
   *
   * @return BaseResponse
   */

  @POST("api/result/delete")
  Call<BaseResponse> deleteResults(@Query("auth_id") String authId, @Query("user_id") String usersId,
                                               @Query("school_id") String school_id, @Query("exam_id") String exam_id,
                                               @Query("delete_user_id") String delete_user_id);

  @POST("api/message/create")
  Call<CreateConversationResponse> createConversation(@Query("auth_id") String authId, @Query("user_id") String userId, @Query("school_id") String schoolId,
                                                         @Body Conversation conversation);

  @POST("api/message/get")
  Call<GetConversationResponse> getConversationMessages(@Query("auth_id") String authId, @Query("user_id") String userId,
                                                            @Query("school_id") String schoolId,
                                                            @Query("conversation_id") String conversationId,
                                                            @Query("remote_user_id") String remoteUserId,
                                                            @Query("type") String type);

  @POST("api/message/inbox")
  Call<GetConversationResponse> getInboxConversations(@Query("auth_id") String authId, @Query("user_id") String userId,
                                                         @Query("school_id") String schoolId);

  @POST("api/message/outbox")
  Call<GetConversationResponse> getOutboxConversations(@Query("auth_id") String authId, @Query("user_id") String userId,
                                                         @Query("school_id") String schoolId);

  @POST("api/message/add")
  Call<CreateConversationResponse> addMessageInConversation(@Query("auth_id") String authId, @Query("user_id") String userId, @Query("school_id") String schoolId,
                                                      @Query("conversation_id") String conversationId, @Body Conversation conversation);

  @POST("api/profile")
  Call<UsersResponse> getProfilePhotos(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("school_id") String schoolId, @Body UsersIdList usersIdList);

  @POST("api/post/create")
  Call<CreatePostResponse> createPost(@Query("auth_id") String authId, @Query("user_id") String usersId, @Query("course_id") String course, @Body Post post);

}
