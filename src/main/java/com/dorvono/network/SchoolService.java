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

import ma.b_2;

import n9.a0_2;

import oa.a_2;
import oa.l_2;
import oa.o_2;
import oa.q_2;
import oa.t_2;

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

  @o_2("api/login")
  b_2<AuthorizeResponse> authorize(@t_2("username") String username, @t_2("password") String password);

  /**
   * To fetch the users of the authenticated account
   *
   * @param authId : String  Authentication key
   *
   * @return UsersResponse
   */

  @o_2("api/login/user")
  b_2<UsersResponse> getUsers(@t_2("auth_id") String authId);

  /**
   * To fetch posts of the course or school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param post : Unique id of the course or school
   *
   * @return GetPostsResponse
   */
  @o_2("api/post")
  b_2<GetPostsResponse> getPostsResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String post, @t_2("search") String search, @t_2("offset") Integer offset,  @t_2("max") Integer max);

  /**
   * To fetch all Calendar events by the user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetPostsResponse
   */

  @o_2("api/post/event")
  b_2<GetPostsResponse> getEventResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("start_time") String startTime, @t_2("end_time") String endTime);

  /**
   * To fetch all Upcoming Calendar events by the user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetPostsResponse
   */

  @o_2("api/post/event")
  b_2<GetPostsResponse> getUpcomingEventResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("start_time") String startTime, @t_2("end_time") String endTime, @t_2("offset") Integer offset,  @t_2("max") Integer max);


  @o_2("api/post/get")
  b_2<GetPostResponse> getPostResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String post, @t_2("post_id") String postId);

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
  @o_2("api/comment")
  b_2<GetCommentResponse> getCommentResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("post_id") String post, @t_2("course_id") String course, @t_2("offset") Integer offset,  @t_2("max") Integer max);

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
  @o_2("api/comment/add")
  b_2<AddCommentResponse> addCommentResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("post_id") String post, @t_2("course_id") String course,@a_2 Comment comment);

  /**
   * To remove a comment from a post
   */
  @o_2("api/comment/remove")
  b_2<BaseResponse> removeCommentResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("post_id") String post, @t_2("course_id") String course,@t_2("comment_id") String comments);

  @o_2("api/comment/update")
  b_2<AddCommentResponse> updateCommentResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("post_id") String post, @t_2("course_id") String course,@a_2 Comment comment);

  @o_2("api/post/update")
  b_2<BaseResponse> updatePost(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course, @t_2("post_id") String post,@a_2 Post postForUpdate);

  @o_2("api/post/delete")
  b_2<BaseResponse> removePost(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course, @t_2("post_id") String post);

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
  @o_2("api/like/get")
  b_2<GetLikeResponse> getLikeResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("post_id") String post, @t_2("course_id") String course, @t_2("offset") Integer offset,  @t_2("max") Integer max);

  /**
   * To like or unlike a post.
   */
  @o_2("api/like")
  b_2<PostLikeResponse> postLikeResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("post_id") String post, @t_2("course_id") String course, @t_2("is_liked") String isLiked);

  /**
   * To fetch courses of the user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetCoursesResponse
   */
  @o_2("api/course")
  b_2<GetCoursesResponse> getCourses(@t_2("auth_id") String authId, @t_2("user_id") String usersId);

  /**
   * To fetch couse Information specific to user
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Unique id of the course
   *
   * @return GetCourseResponse
   */
  @o_2("api/course/get")
  b_2<GetCourseResponse> getCourse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course);


  @o_2("api/course/delete")
  b_2<BaseResponse> removeCourse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course);

  @o_2("api/course/update")
  b_2<BaseResponse> updateCourse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course, @a_2 Course courseUpdate);


  /**
   * To create a new custom course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course to create
   *
   * @return AddCourseResponse
   */
  @o_2("api/course/create")
  b_2<AddCourseResponse> addCourse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @a_2 Course course);

  /**
   * To update device details of the user
   *
   * @param authId : String  Authentication key
   * @param user_id : String  Ids of user
   * @param deviceInfo : device info
   *
   * @return BaseResponse
   */
  @o_2("api/profile/device")
  b_2<BaseResponse> updateDeviceInfo(@t_2("auth_id") String authId, @t_2("user_id") String user_id, @a_2 DeviceInfo deviceInfo);

  /**
   * To fetch basic information of school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : Unique id of the school
   *
   * @return GetSchoolInfoResponse
   */
  @o_2("api/school/info")
  b_2<GetSchoolInfoResponse> getSchoolInfoResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId);

  /**
   * To update User Profile information
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolUserinfo : Information of user
   *
   * @return BaseResponse
   */
  @o_2("api/profile/update")
  b_2<BaseResponse> updateProfile(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @a_2 Profile schoolUserinfo);

  /**
   * Validate User Profile information
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   *
   * @return GetProfileResponse of user information
   */
  @o_2("api/profile/validate")
  b_2<GetProfileResponse> validateProfile(@t_2("auth_id") String authId, @t_2("user_id") String usersId);


  /**
   * To fetch user information using authId and usersId
   *
   * @param authId : Unique id for authorization
   * @param usersId : Unique id for user
   *
   * @return GetProfileResponse
   */
  @o_2("api/profile/get")
  b_2<GetProfileResponse> getProfile(@t_2("auth_id") String authId, @t_2("user_id") String usersId);


  /**
   * To upload an image as a multipart request
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param image : multipart part of the image
   *
   * @return UploadImageResponse
   */
  @l_2
  @o_2("material")
  b_2<UploadImageResponse> uploadImage(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                           @q_2 a0_2.c_2 image);

  @l_2
  @o_2("material")
  b_2<UploadImageResponse> uploadImage(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @q_2 a0_2.c_2[] image);

  /**
   * To get address from pincode
   *
   * @param pincode : to identify the regions and area
   *
   * @return PinCodeAddressResponse
   */
  @o_2("api/pincode")
  b_2<PinCodeAddressResponse> getAddressFromPincode(@t_2("pincode") String pincode);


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
  @o_2("api/route/")
  b_2<GetBusRouteResponse> getBusRouteResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId,@t_2("bus_id") String bus_id);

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
  @o_2("api/location/")
  b_2<GetLocationResponce> getLocationResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                                   @t_2("school_id") String schoolId, @t_2("route_id")String route_id, @t_2("bus_id")String bus_id);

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
  @o_2("api/location/ping")
  b_2<BaseResponse> sendLocationPing(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId, @t_2("route_id")String route_id, @t_2("bus_id")String bus_id);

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

  @o_2("api/broadcast/get")
  b_2<GetBroadcastDetailResponce> getBroadcastDeatailResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId, @t_2("broadcast_id")String broadcastId);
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
  @o_2("api/bus")
  b_2<GetBusesResponse> getBusesResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId,@t_2("bus_id") String bus_id);

  /**
   * To fetch list of standards
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   *
   * @return StandardsResponse
   */
  @o_2("api/standard")
  b_2<StandardsResponse> getStandards(@t_2("auth_id") String authId, @t_2("school_id") String schoolId, @t_2("user_id") String usersId);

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
  @o_2("api/division")
  b_2<DivisionsResponse> getDivision(@t_2("auth_id") String authId, @t_2("school_id") String schoolId, @t_2("user_id") String usersId, @t_2("standard") String standard);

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
  @o_2("api/users/get")
  b_2<GetCourseUsersResponse> getCourseUsers(@t_2("auth_id") String authId, @t_2("school_id") String schoolId, @t_2("user_id") String usersId,
                                                    @t_2("inlcude_group_id") String include_group_id, @t_2("exclude_group_id") String exclude_group_id,
                                                    @t_2("standard") String standard, @t_2("division") String division,
                                                    @t_2("gender") String male,
                                                    @t_2("search") String search, @t_2("role") String role,
                                                    @t_2("offset") int offset, @t_2("max") int max);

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

  @o_2("api/users/add")
  b_2<AddUsersResponse> addUsers(@t_2("auth_id") String authId, @t_2("school_id") String school, @t_2("user_id") String usersId, @t_2("course_id") String course_id,
                                        @t_2("inlcude_group_id") String include_group_id, @t_2("exclude_group_id") String exclude_group_id,
                                        @t_2("standard") String standard, @t_2("division") String division,
                                        @t_2("gender") String male,
                                        @t_2("role") String role, @t_2("search") String search, @a_2 IncludeExcludeIds uploads);

  @o_2("api/users/remove")
  b_2<RemoveUsersResponse> removeUsers(@t_2("auth_id") String authId, @t_2("user_id") String changedBy, @t_2("course_id") String course, @a_2 IncludeExcludeIds uploads);

  /**
   * To fetch the features of the school
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : To identify the user association
   *
   * @return GetFeatureResponse have added features list
   */
  @o_2("api/school/features")
  b_2<GetFeatureResponse> getFeaturesList(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId);

  /**
   * To get group list for specific users
   *
   * @param authId : String  Authentication key
   * @param schoolId : To identify the user association
   * @param usersId : String  Ids of user
   *
   * @return GetGroupFilterResponse have groups list for the user
   */
  @o_2("api/groups/")
  b_2<GetGroupFilterResponse> getGroupFilter(@t_2("auth_id") String authId, @t_2("school_id") String schoolId, @t_2("user_id") String usersId);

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
  @o_2("api/report")
  b_2<GetStudentReportResponse> getStudentReport(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId, @t_2("role") String role);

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
  @o_2("api/course/admin/add")
  b_2<BaseResponse> setCourseAdmin(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id")String course, @t_2("admin_id")String  admin_id);

  /**
   * To fetch admin of the particular course
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course : Course id
   *
   * @return GetAdminResponse of admins list
   */
    @o_2("api/course/admin/get")
    b_2<GetAdminResponse> getCourseAdmin(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id")String course,
                                             @t_2("offset") int offset, @t_2("max") int max);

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

  @o_2("api/course/admin/remove")
  b_2<BaseResponse> removeCourseAdmin(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id")String course, @t_2("admin_id")String  admin_id);


  /**
   * To get course information
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param course_id : Specific Course id
   *
   * @return CourseInfoResponse
   */
  @o_2("api/course/info")
  b_2<CourseInfoResponse> getCourseInfo(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course_id);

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
  @o_2("api/attendance/update")
  b_2<BaseResponse> updateAttandanceTeacher(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                                @t_2("course_id") String course,
                                                @t_2("date") String date, @t_2("time") String time,
                                                @a_2 AttandanceTeacherData attandanceLogData);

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
  @o_2("api/attendance/get")
  b_2<GetAttdTeacherResponse> getAttandanceTeacher(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course, @t_2("date") String date, @t_2("time") String time);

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
  @o_2("api/attendance")
  b_2<GetAttdStudentResponse> getAttandanceStudent(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("start_time") String start_time, @t_2("end_time") String end_time);


  /**
   * To fetch a school holidays list
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param schoolId : Specific School id
   *
   * @return GetHolidayResponse of holidays
   */
  @o_2("api/holiday")
  b_2<GetHolidayResponse> getHolidayResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                                 @t_2("school_id") String schoolId);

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
  @o_2("api/result/get/all")
  b_2<GetAllResultsResponse> getAllResultsResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                                       @t_2("school_id") String schoolId, @t_2("exam_id") String exam_id,
                                                       @t_2("course_id") String course, @t_2("search") String search,
                                                       @t_2("offset") Integer offset, @t_2("max") Integer max);

  /**
   * To fetch the exams list
   *
   * @param authId : String  Authentication key
   * @param usersId : String  Ids of user
   * @param school_id : Specific School id
   *
   * @return GetExamsResponse
   */
  @o_2("api/exam")
  b_2<GetExamsResponse> getExamsResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                            @t_2("school_id") String school_id,
                                            @t_2("start_time") String start_time, @t_2("end_time") String end_time,
                                            @t_2("offset") Integer offset,  @t_2("max") Integer max);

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
  @o_2("api/exam/add")
  b_2<CreateExamResponse> addExamResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String school_id, @a_2() Exam exam);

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
  @o_2("api/exam/update")
  b_2<BaseResponse> updateExamResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String school_id,
                                           @t_2("exam_id") String exam_id, @a_2() Exam exam);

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
  @o_2("api/exam/delete")
  b_2<BaseResponse> deleteExamResponse(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String school_id, @t_2("exam_id") String exam_id);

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

  @o_2("api/exam/get")
  b_2<GetExamResponse> getExamInfoResponce(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                               @t_2("school_id") String school_id, @t_2("exam_id") String exam_id);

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

  @o_2("api/result/add")
  b_2<BaseResponse> addExamResults(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                                  @t_2("school_id") String school_id, @t_2("exam_id") String exam_id,
                                                  @a_2 AllResultsData allResultsData);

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

  @o_2("api/result/delete")
  b_2<BaseResponse> deleteResults(@t_2("auth_id") String authId, @t_2("user_id") String usersId,
                                               @t_2("school_id") String school_id, @t_2("exam_id") String exam_id,
                                               @t_2("delete_user_id") String delete_user_id);

  @o_2("api/message/create")
  b_2<CreateConversationResponse> createConversation(@t_2("auth_id") String authId, @t_2("user_id") String userId, @t_2("school_id") String schoolId,
                                                         @a_2 Conversation conversation);

  @o_2("api/message/get")
  b_2<GetConversationResponse> getConversationMessages(@t_2("auth_id") String authId, @t_2("user_id") String userId,
                                                            @t_2("school_id") String schoolId,
                                                            @t_2("conversation_id") String conversationId,
                                                            @t_2("remote_user_id") String remoteUserId,
                                                            @t_2("type") String type);

  @o_2("api/message/inbox")
  b_2<GetConversationResponse> getInboxConversations(@t_2("auth_id") String authId, @t_2("user_id") String userId,
                                                         @t_2("school_id") String schoolId);

  @o_2("api/message/outbox")
  b_2<GetConversationResponse> getOutboxConversations(@t_2("auth_id") String authId, @t_2("user_id") String userId,
                                                         @t_2("school_id") String schoolId);

  @o_2("api/message/add")
  b_2<CreateConversationResponse> addMessageInConversation(@t_2("auth_id") String authId, @t_2("user_id") String userId, @t_2("school_id") String schoolId,
                                                      @t_2("conversation_id") String conversationId, @a_2 Conversation conversation);

  @o_2("api/profile")
  b_2<UsersResponse> getProfilePhotos(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("school_id") String schoolId, @a_2 UsersIdList usersIdList);

  @o_2("api/post/create")
  b_2<CreatePostResponse> createPost(@t_2("auth_id") String authId, @t_2("user_id") String usersId, @t_2("course_id") String course, @a_2 Post post);

}
