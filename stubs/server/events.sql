-- The backend stand-in: the event centre's data.

-- The captain was reminded that 张伟 left early three days ago and has answered.
INSERT INTO push_logs (user_no, schedule_id, push_type, push_time, feed_back)
SELECT 'U002', schedule_id, '3', DATEADD('MINUTE', 30, end_time), '队员下班时手机没电，未能签退'
FROM schedules WHERE user_no = 'U001' AND start_time = DATEADD('DAY', -3, CURRENT_DATE) + TIME '08:00:00';
